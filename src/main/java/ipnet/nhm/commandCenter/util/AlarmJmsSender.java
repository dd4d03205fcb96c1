/*
 * Sends a string as a JMS text message through a Spring JmsTemplate that is injected with
 * setJmsTemplateSender. The template must be set before doSend is called, or the send fails inside
 * doSend and is only logged.
 */
package ipnet.nhm.commandCenter.util;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class AlarmJmsSender {

    private static Log logger = LogFactory.getLog(AlarmJmsSender.class);
    private JmsTemplate jmsTemplateSender;

    /**
     * Default constructor
     */
    public AlarmJmsSender() {
    }

    /**
     * Every exception from the send, including a null template, is caught and logged here, so this
     * body does not throw the declared IOException and callers cannot tell a failed send from a
     * successful one.
     */
    public void doSend(final String message) throws IOException {
        try {
            // The template supplies the Session; message must be final for the anonymous creator
            // to capture it.
            jmsTemplateSender.send(new MessageCreator() {
                public Message createMessage(Session session)
                        throws JMSException {
                    return session.createTextMessage(message);
                }
            });
            logger.info("Send message JMS OK!");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void setJmsTemplateSender(JmsTemplate jmsTemplateSender) {
        this.jmsTemplateSender = jmsTemplateSender;
    }

    public JmsTemplate getJmsTemplateSender() {
        return jmsTemplateSender;
    }
}

/*
 * Checked exception for a rejected task, carrying only a message.
 */
package ipnet.nhm.commandCenter.exception;

public class InvalidTaskException extends Exception {
  
  public InvalidTaskException( String sMsg ) {
    
    super( sMsg );

  } 
}

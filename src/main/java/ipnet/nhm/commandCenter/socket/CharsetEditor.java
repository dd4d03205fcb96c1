/*
 * Turns a charset name into a Charset kept in its own field, which getValue returns instead of the
 * superclass value; null text falls back to UTF-8, and an unknown name makes Charset.forName
 * throw.
 */
package ipnet.nhm.commandCenter.socket;

import java.beans.PropertyEditorSupport;
import java.nio.charset.Charset;

public class CharsetEditor extends PropertyEditorSupport
{
  private Object value;
  
  /* (non-Jsdoc)
   * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
   */
  public void setAsText(String text)throws IllegalArgumentException
  {
    if (text != null) {
      value = Charset.forName(text);
    }
    else {
      value = Charset.forName("UTF-8");
    }
  }

  /* (non-Jsdoc)
   * @see java.beans.PropertyEditorSupport#getValue()
   */
  public Object getValue()
  {
    return value;
  }
}

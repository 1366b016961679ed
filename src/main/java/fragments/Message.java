/*
 * Holds a dialog's title, text, buttons and listener; MessageDialog reads them when it builds its
 * dialog.
 */
package fragments;

import java.util.EnumSet;

import model.DialogButton;
import util.TextUtil;

/**
 * What a MessageDialog shows: a title, a text and buttons. Every message is logged.
 */
public class Message {
   private final String title;
   private final String text;
   /**
    * Starts empty, and a message with no buttons gives the user no way to close its dialog.
    */
   private EnumSet<DialogButton> buttons = EnumSet.noneOf(DialogButton.class);
   private MessageListener listener;

   public Message(String title, String text) {
      this.title = title;
      this.text = text;
   }

   public void setButtons(EnumSet<DialogButton> buttons) {
      this.buttons = buttons;
   }

   public EnumSet<DialogButton> getButtons() {
      return buttons;
   }

   public void setListener(MessageListener listener) {
      this.listener = listener;
   }

   public MessageListener getListener() {
      return listener;
   }

   public boolean isLogged() {
      return true;
   }

   public String getText() {
      return text;
   }

   public boolean hasTitle() {
      // An empty or null title counts as none, so the dialog is built without one.
      return TextUtil.isNotEmpty(title);
   }

   public String getTitle() {
      return title;
   }
}

/*
 * Answers two kinds of session events for an account. A hello message gets reply 215 with a
 * SimpleDateFormat rendering of the current date. A string-pair event dispatches a ResultEvent for
 * the logged-in account's login, then replies 200, or 530 or 452 with a localized error text.
 * handle(DispatchEvent) prepares a session by registering the codecs and binding both event types
 * to this handler. Error texts come from the static strings table through getMessage, and
 * describeError and describeFlags compose the password-policy wording.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountEventHandler extends BaseEventHandler implements MessageHandler3, HelloMessageHandler, StringPairEventHandler
{
   /**
    * Static, so every session gets the same three codec instances through installHandlers.
    */
   protected static final Codec2[] defaultHandlers;

   /**
    * Filled once in the static initializer; describeError, describeFlags and the catch blocks read
    * entries 0 to 11 by index.
    */
   private static final String[] strings;

   public void handle( HelloMessage helloMessage) {
      sendMessage( helloMessage.getSession(), 215, new SimpleDateFormat("").format(new Date()));

      helloMessage.setHandled();
   }

   public void handle( StringPairEvent stringPairEvent) {
      Session session = stringPairEvent.getSession();

      try {
         // A NotLoggedInException raised here or by the dispatch below ends in reply 530.
         Account account = getAccount((EventContext) session);

         // Listeners of the ResultEvent can reject the pair by throwing one of the caught
         // exceptions, so reply 200 is sent only when the dispatch returns normally.
         new ResultEvent( session, account.getLogin(), stringPairEvent.getFirstValue(), stringPairEvent.getSecondValue()).dispatch();
         sendMessage(session, 200);
      } catch (NotLoggedInException e) {
         sendMessage(session, 530);
      } catch (WrongPasswordFailure e) {
         sendMessage(session, 452, getMessage(session, strings[9]));
      } catch (ReusedValueException e) {
         sendMessage(session, 452, getMessage(session, strings[11]));
      } catch (PasswordPolicyFailure s) {
         sendMessage(session, 452, describeError(session, s));
      } catch (CodedPasswordFailure f) {
         // The failure's numeric code becomes argument {0} of the localized template.
         sendMessage(session, 452, new MessageFormat(getMessage(session, strings[10])).format(new Object[] {new Integer(f.getCode())}));
      } catch (CallbackException c) {
         sendMessage(session, 452, getMessage(session, strings[2]));
      } finally {
         // Runs even when an exception outside the catch list propagates, so the event is always
         // marked handled.
         stringPairEvent.setHandled();
      }
   }

   protected void installHandlers( Session session) {
      registerCodecs(session, defaultHandlers);
   }

   protected void bindEvents( Session session) {
      session.bind(HelloMessage.class, this);
      session.bind(StringPairEvent.class, this);
   }

   /**
    * Chooses a template from two facts: whether a minimum length is set and whether any character
    * requirement is set. For example, a minimum of 8 plus a digit rule formats strings[3] with (8,
    * digit text), and a minimum alone formats strings[0] with (8).
    */
   private String describeError( Session session, PasswordPolicyFailure e) {
      if ( e.getMinLength() != null && e.hasRequirements() ) {
         return new MessageFormat(getMessage(session, strings[3])).format(new Object[] { e.getMinLength(),
                  describeFlags(session, e) });
      } else if ( e.getMinLength() != null ) {
         return new MessageFormat(getMessage(session, strings[0])).format(new Object[] { e.getMinLength() });
      } else if ( e.hasRequirements() ) {
         return new MessageFormat(getMessage(session, strings[1])).format(new Object[] {
            describeFlags(session, e) });
      } else {
         // With neither fact present, strings[2] is returned as stored, without going through
         // getMessage.
         return strings[2];
      }
   }

   /**
    * Lists the required character classes in a fixed order: digit, upper case, special, lower
    * case. strings[8] goes only between items, so requiring upper and lower case gives upper text,
    * separator, lower text.
    */
   private String describeFlags( Session session, PasswordPolicyFailure e) {
      StringBuffer buffer = new StringBuffer();

      if ( e.requiresDigit() ) buffer.append(getMessage(session, strings[4]));
      if ( e.requiresUpperCase() ) buffer.append(buffer.length() > 0 ? strings[8] : "").append(getMessage(session, strings[6]));
      if ( e.requiresSpecial() ) buffer.append(buffer.length() > 0 ? strings[8] : "").append(getMessage(session, strings[5]));
      if ( e.requiresLowerCase() ) buffer.append(buffer.length() > 0 ? strings[8] : "").append(getMessage(session, strings[7]));

      return buffer.toString();
   }

   /**
    * Must run for a session before either handle method can be reached through its bindings.
    */
   public void handle( DispatchEvent event) {
      Session session = event.getSource();

      installHandlers(session);
      bindEvents(session);
   }

   static {
      defaultHandlers = new Codec2[] { new MessageFactory(), new StringPairCodec(), new BinaryMessageCodec() };

      strings = new String[] { decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")),
              decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")),
              decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")),
              decrypt(xorChars("")), decrypt(xorChars("")),
              decrypt(xorChars("")) };
   }

   /**
    * XORs each char in place with a key that cycles through five values, then returns the interned
    * string.
    */
   private static String decrypt( char[] chars) {
      int cnt = 0;

      for ( int i = 0; chars.length > i; i++ ) {
         switch (cnt) {
         case 0:
            chars[i] ^= 23;
            cnt++;
            break;
         
         case 1:
            chars[i] ^= 30;
            cnt++;
            break;
         
         case 2:
            chars[i] ^= 27;
            cnt++;
            break;
         
         case 3:
            chars[i] ^= '8';
            cnt++;
            break;
         
         default:
            chars[i] ^= 2;
            cnt = 0;
         }
      }
      return new String(chars).intern();
   }

   /**
    * Only a one-char input is changed here, XORed with the same value as the fifth key step before
    * decrypt runs.
    */
   private static char[] xorChars( String str)
   {
      char[] chars = str.toCharArray();

      if ( chars.length == 1 )
      {
         chars[0] ^= 2;
      }
      return chars;
   }
}

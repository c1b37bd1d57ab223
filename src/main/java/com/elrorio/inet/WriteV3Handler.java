/*
 * Variant of WriteHandler that binds DataRangeCommand and registers its own two codecs. Its
 * replies are ArgumentsEvents: status 0 with two empty strings on success, status 4 with texts
 * strings[0] and strings[1] on failure.
 */
package com.elrorio.inet;

public class WriteV3Handler extends WriteHandler
{
   private static final MessageCodec2[] codecs2;
   private static final String[] strings;

   @Override
   public void handle( DispatchEvent dispatchEvent ) {
      Session session = dispatchEvent.getSource();

      session.bind(DataRangeCommand.class, this);
      registerSerializers(session, codecs2);
   }

   @Override
   protected void sendSuccess( Session session, long requestId ) {
      new ArgumentsEvent(session, requestId, 0, "", "").send();
   }

   @Override
   protected void sendFailure( Session session, long requestId )
   {
      new ArgumentsEvent(session, requestId, 4, strings[0],
            strings[1]).send();
   }

   static {
      codecs2 = new MessageCodec2[] { new ResultPacketCodec(), new StatusCodec() };

      strings = new String[] { decodeString(xorChars("")), decodeString(xorChars("")) };
   }

   /**
    * Only a one-char input is changed here, XORed with the same value as the fifth key step used
    * in decodeString.
    */
   private static char[] xorChars( String str )
   {
      char[] chars = str.toCharArray();

      if ( chars.length == 1 )
      {
         chars[0] ^= 6;
      }
      return chars;
   }

   /**
    * XORs each char in place with a key cycling through five values and interns the result.
    */
   private static String decodeString( char[] chars )
   {
      int cnt = 0;

      for ( int i = 0; chars.length > i; i++ )
      {
         switch (cnt)
         {
         case 0:
            chars[i] ^= 20;
            cnt++;
            break;
         
         case 1:
            chars[i] ^= 30;
            cnt++;
            break;
         
         case 2:
            chars[i] ^= 102;
            cnt++;
            break;
         
         case 3:
            chars[i] ^= ':';
            cnt++;
            break;

         default:
            chars[i] ^= 6;
            cnt = 0;
         }
      }
      return new String(chars).intern();
   }
}

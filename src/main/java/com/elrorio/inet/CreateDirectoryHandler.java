/*
 * Creates a directory in a session's virtual file tree from an EncodedMessage whose text names the
 * path. handle(DispatchEvent) binds EncodedMessage to this handler and registers the codecs.
 * handleCreateDirectory resolves the path against the session root and rejects a path that already
 * exists. It then dispatches a FileCreateRequest as the permission check, creates the directory,
 * replies status 0 and dispatches a FlaggedEvent. Any failure becomes an IndexedEvent reply with
 * status 3 or 4.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileCreateRequest;
import com.elrorio.inet.vfs.FlaggedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class CreateDirectoryHandler extends AbstractSessionHandler2 implements TransactionHandler
{
   private static final MessageCodec2[] codecs;
   private static final String existsMessage = decodeString(xorChars(""));

   public void handle( DispatchEvent dispatchEvent) {
      Session session = dispatchEvent.getSource();

      session.bind(EncodedMessage.class, this);
      registerSerializers(session, codecs);
   }

   public void handleCreateDirectory( EncodedMessage templateMessage) {
      Session session = templateMessage.getSession();

      try {
         VirtualFile vf = getRoot(session).getFile(templateMessage.getText());

         // A plain Exception, so sendFailure maps an existing path to status 4.
         if ( vf.exists() ) throw new Exception(existsMessage);

         // Has to come before createDirectory; a listener of the FileCreateRequest can refuse by
         // throwing PermissionException.
         checkPermission(session, vf);

         vf.createDirectory();

         sendSuccess(session, templateMessage.getId());
         new FlaggedEvent(session, getAccount(session), vf, true).dispatch();
      } catch (Throwable e) {
         sendFailure(session, templateMessage.getId(), e);
      } finally {
         templateMessage.setHandled();
      }
   }

   protected void checkPermission( Session session, VirtualFile virtualFile) throws PermissionException
   {
      new FileCreateRequest( session, getAccount(session), virtualFile).dispatch();
   }


   protected void sendSuccess( Session session, long requestId) {
      new IndexedEvent(session, requestId, 0).send();
   }

   /**
    * Status 3 goes to any HandleException, subclasses included, and status 4 to every other
    * failure.
    */
   protected void sendFailure( Session session, long requestId, Throwable e)
   {
      if ( e instanceof HandleException ) {
         new IndexedEvent(session, requestId, 3).send();
      } else {
         new IndexedEvent(session, requestId, 4).send();
      }
   }

   static {
      codecs = new MessageCodec2[] { new EncodedMessageCodec(), new StatusCodeCodec() };
   }
   
   /**
    * XORs each char in place with a key cycling through five values and interns the result.
    */
   private static String decodeString( char[] chars) {
      int cnt = 0;

      for ( int i = 0; chars.length > i; i++ ) {
         switch (cnt) {
         case 0:
            chars[i] ^= 66;
            cnt++;
            break;

         case 1:
            chars[i] ^= 98;
            cnt++;
            break;

         case 2:
            chars[i] ^= '+';
            cnt++;
            break;

         case 3:
            chars[i] ^= 's';
            cnt++;
            break;

         default:
            chars[i] ^= 1;
            cnt = 0;
         }
      }
      return new String(chars).intern();
   }

   private static char[] xorChars( String str )
   {
      char[] chars = str.toCharArray();

      if ( chars.length == 1 )
      {
         chars[0] ^= 1;
      }
      return chars;
   }
}

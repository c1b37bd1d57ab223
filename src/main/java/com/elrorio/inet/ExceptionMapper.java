/*
 * Builds the ClientException for a failed request. A response whose class is exactly
 * LocalizedMessage is mapped through ErrorMapper with its message text, so a subclass does not
 * match. Any other response becomes an UnexpectedResponseException carrying both request and
 * response.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.UnexpectedResponseException;

public class ExceptionMapper extends FileInfoQuery
{
   @Override
   protected ClientException createError( Message request, Message response) {
      Class class1 = response.getClass();

      if ( class1.equals(LocalizedMessage.class) )
      {
         LocalizedMessage statusMessage = (LocalizedMessage) response;

         return ErrorMapper.fromResponse(statusMessage, statusMessage.getMessage());
      }

      return new UnexpectedResponseException( request, response);
   }
}

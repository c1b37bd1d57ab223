package com.elrorio.inet.transport;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessageCodec provides encoding and decoding of message sets.  It encodes arrays of messages as
 * a byte array and decodes the array back into an array of messages.  Message types are used to define
 * the registered types that the message codec will support.   
 */
 
public final class MessageCodec
{
	private Map typesById;
	private Map typesByClass;
  private static final String UNKNOWN_TYPE = xorDecode(toXorChars(""));
	private static final int ZERO = 0;

	/**
	 * The message encoder constructor.
	 * 
	 * @param types supported messages types
	 */
	 
	public MessageCodec(MessageType[] types)
	{
		Assert.notNull(types);
    
		this.typesById = new HashMap();
    this.typesByClass = new HashMap();
		
		for(int i = 0; i < types.length; i++)
		{
			MessageType type = types[i];
			
			typesById.put(new Integer(type.getId()), type);
      typesByClass.put(type.getMessageClass(), type);
		}
	}

	/**
	 * Gets the array of message types supported by this codec.
	 * 
	 * @return the set message types
	 */
	  
	public MessageType[] getTypes()
	{
		Collection collection = typesById.values();  
		
		return (MessageType[])collection.toArray(new MessageType[collection.size()]);
	}

	/**
	 * Encodes the message list as a byte array of message type id's and encoded data.
	 * 
	 * @param messages the message list
	 * @return the encoded message array
   * @exception RuntimeException if messages is null or if any message is not supported
	 */

	public byte[] encode(Message[] messages)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try
		{
			for(int i = 0; i < messages.length; i++)
			{
				Message message = messages[i];
				MessageType type = (MessageType)typesByClass.get(message.getClass());
  			
				Assert.isTrue(type != null, UNKNOWN_TYPE);
  			
				type.encode(message, output);
			}
      
      output.write(ZERO);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e.getMessage()); 
		}
		
		return output.toByteArray();
	}

	/**
	 * Decodes the array of type marked data items from the raw byte data.
	 * 
	 * @param data to decode the messages from
	 * @return the decoded messages
	 * @exception IllegalArgumentException if any message type id does not
	 * match a registered message type
	 */

	public Message[] decode(byte[] data)
	{
		ByteArrayInputStream input = new ByteArrayInputStream(data);

		// Allow a zero length array
		List list = new ArrayList();
		
		try
		{
			int type;
			
			while(((type = input.read()) != -1) && (type != ZERO))
			{
				MessageType messageType = (MessageType)typesById.get(new Integer(type));
  			
				Assert.isTrue(messageType != null, UNKNOWN_TYPE );
  			
				list.add(messageType.decode(input));
			}
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
		
		return (Message[])list.toArray(new Message[list.size()]);
	}
  
  private static char[] toXorChars(String source)
  {
      char[] chars = source.toCharArray();
      if(chars.length == 1)
      {
          chars[0] ^= 0x69;
      }
      return chars;
  }

  private static String xorDecode(char[] chars)
  {
      for (int i = 0, n = chars.length; i < n; i++)
      {
          char c = chars[i];
          int mask = 0;
          switch(i % 5){
              case 0: mask = 0x72; break;
              case 1: mask = 0x53; break;
              case 2: mask = 0x5e; break;
              case 3: mask = 0x70; break;
              default: mask = 0x69; break;
          }
          chars[i] = (char)(c ^ mask);
      }
      return new String(chars).intern();
  }
}

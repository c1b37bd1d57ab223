/*
 * Codec id 6 for DataRangeCommand, written in this order: a 32-bit id, a data block, a 64-bit
 * offset and an extra block.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResultPacketCodec implements MessageCodec2 {
	public int getId() {
		return 6;
	}

	public Class[] getMessageClasses() {
		return new Class[] {
				DataRangeCommand.class
		};
	}

	/**
	 * The cast fails for any other command type; the field order must match read.
	 */
	public void write(AbstractDataCommand command, OutputStream out) throws IOException {
		DataRangeCommand dataRangeCommand = (DataRangeCommand) command;
		UInt32.writeUInt32(dataRangeCommand.getId(), out);
		BinaryData.writeBlock(dataRangeCommand.getData(), out);
		UInt64.writeUInt64(dataRangeCommand.getOffset(), out);
		BinaryData.writeBlock(dataRangeCommand.getExtra(), out);
	}

	/**
	 * Reads the fields in the same order write emits them, then builds the command bound to the
	 * session.
	 */
	public AbstractDataCommand read(Session session, InputStream in) throws IOException {
		long id = UInt32.readUInt32(in);
		byte[] data = BinaryData.readBlock(in);
		long offset = UInt64.readUInt64(in);
		byte[] extra = BinaryData.readBlock(in);
		return new DataRangeCommand(session, id, data, offset, extra);
	}
}

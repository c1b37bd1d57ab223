/*
 * VirtualFileFactory for VirtualRemoteFileDescriptor entries: it fires requests on the event
 * context to get the resource pool and to find the named remote resource, then wraps both in a
 * RemoteFile. Resources that use credentials receive this resolver's username and password. Every
 * failure, a missing resource included, reaches the caller as a VirtualFileException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourcePool;

public class RemoteFileResolver implements VirtualFileFactory {
	
	private final EventContext context;
	private final String username;
	private final String password;
	private static final String[] STRINGS = { decode(toChars("")), decode(toChars("")) };
	
	public RemoteFileResolver(EventContext context, String username, String password) {
		Assert.notNull(context);
		this.context = context;
		this.username = username;
		this.password = password;
	}

	public boolean accepts(VirtualFileDescriptor descriptor) {
		return descriptor instanceof VirtualRemoteFileDescriptor;
	}

	public VirtualFile create(VirtualFileDescriptor descriptor)
			throws VirtualFileException {
		try {
			// This cast relies on accepts having returned true for the descriptor.
			VirtualRemoteFileDescriptor vrfd = (VirtualRemoteFileDescriptor) descriptor;
			ResourcePool pool = new GetResourcePoolRequest(context).fire().getPool();
			// A resource of any other type fails this cast; the ClassCastException is wrapped like
			// every other failure.
			RemoteResourceDescriptor readOnlyDescriptor = (RemoteResourceDescriptor) new FindResourceRequest(context, vrfd.getName()).fire().getResourceDescriptor();
			
			if (readOnlyDescriptor == null) {
				// A null lookup result is turned into an exception naming the requested resource.
				throw new Exception(STRINGS[0] + vrfd.getName() + STRINGS[1]);
			}
			
			// Resources using credentials get a copy carrying the account's login.
			RemoteResourceDescriptor resource = readOnlyDescriptor;
			if (resource.getUsingCredentials()) {
				resource = resource.copy();
				resource.setUsername(username);
				resource.setPassword(password);
			}
			
			return new RemoteFile(vrfd, resource, pool, "");
		} catch (Exception ex) {
			// Wraps the request, cast and lookup failures in one exception type for the
			// VirtualFileFactory contract.
			throw new VirtualFileException(ex);
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 37;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LocalFileDescriptorProvider;
import com.elrorio.inet.vfs.MountRouter;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountFileSystemBuilder {
	private static final VirtualFileDescriptor[] EMPTY_DESCRIPTORS = new VirtualFileDescriptor[0];
	
	private final EventContext context;
	private final Logger logger;
	private static final String[] STRINGS = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };
	
	public AccountFileSystemBuilder(EventContext context) {
		Assert.notNull(context);
		this.context = context;
		logger = Logger.getLogger(STRINGS[2]);
	}
	
	/**
	 * Resolves an account file system with the requested parameters. The
	 * built file system will include resource virtual files and resource 
	 * group virtual files from the account and group. The provided password
	 * will be used to resolve any resource that requires credentials. The
	 * resolver function is used to resolve any paths in resource descriptors
	 * that are of type local file.
	 * 
	 * @param account The account to build the file system from.
	 * @param password The password which to use to resolve resources that 
	 * require credentials.
	 * @param group The group associated with the account.
	 * @param resolver A resolver to use to resolve paths in any virtual 
	 * file descriptors that are of type local file.
	 * 
	 * @return The requested file system.
	 * 
	 * @throws Exception In case any errors occur.
	 */
	public FileSystem resolveFileSystem(Account account, String password,
			Group group, UnaryFunction<String, String> resolver) throws Exception {
		
		VirtualFileDescriptor[] accountDescriptors = account.getResources();
		VirtualFileDescriptor[] groupDescriptors = group != null ? group.getResources() : EMPTY_DESCRIPTORS;

		VirtualFileDescriptor[] descriptors = mergeDescriptors(accountDescriptors, groupDescriptors);
		
		VirtualFileFactory localFileResolver = new LocalFileDescriptorProvider(resolver);
		VirtualFileFactory remoteFileResolver = new RemoteFileResolver(context, account.getLogin(), password);
		VirtualFile[] resources = resolveResources(descriptors, localFileResolver, remoteFileResolver);
		return new MountRouter(resources);
	}
	
	/*
	 * Merges descriptors into an array. The array resulting from the merge
	 * will include all of the descriptors of the first list. A descriptor of
	 * the second list is only added if no descriptor with an equivalent path
	 * has been merged before it.
	 */
	private VirtualFileDescriptor[] mergeDescriptors(VirtualFileDescriptor[] firstList, VirtualFileDescriptor[] secondList) {
		List<VirtualFileDescriptor> result = CollectionTools.list(firstList);
		for (VirtualFileDescriptor vfd : secondList) {
			if (!containsPath(result, vfd)) {
				result.add(vfd);
			}
		}
		
		return result.toArray(new VirtualFileDescriptor[result.size()]);
	}
	
	private VirtualFile[] resolveResources(VirtualFileDescriptor[] descriptors, VirtualFileFactory... fileResolvers) throws Exception {
		List<VirtualFile> result = CollectionTools.newLinkedList();
		for (VirtualFileDescriptor descriptor : descriptors) {
			for (VirtualFileFactory factory : fileResolvers) {
				if (factory.accepts(descriptor)) {
					try {
						result.add(factory.create(descriptor));
					} catch (VirtualFileException ex) {
						logger.log(Level.WARNING, STRINGS[0], ex);
					}
				}
			}
		}

		promoteRootFile(result);
		return result.toArray(new VirtualFile[result.size()]);
	}
	
	private void promoteRootFile(List<VirtualFile> files) throws Exception {
		for (int i = 0; i < files.size(); i++) {
			VirtualFile file = files.get(i);
			if (PathUtils.isEmptyOrSeparator(file.getInternalPath())) {
				files.remove(i);
				files.add(0, file);
				return;
			}
		}
		
		throw new Exception(STRINGS[1]);
	}
	
	private boolean containsPath(List result, VirtualFileDescriptor vfd) {
		String targetPath = PathUtils.resolve(PathUtils.empty(), vfd.getPath());
		for (int i = 0, count = result.size(); i < count; i++) {
			VirtualFileDescriptor resultVfd = (VirtualFileDescriptor) result.get(i);
			String resultPath = PathUtils.resolve(PathUtils.empty(), resultVfd.getPath());
			if (resultPath.equals(targetPath)) {
				return true;
			}
		}
		
		return false;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

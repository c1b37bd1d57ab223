/*
 * Builds accounts from a template looked up under a fixed user name. It then rewrites the real
 * paths of the account's local resources through a path filter the caller supplies.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.managedtransfer.GetTemplateEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

public class FilteredAccountProvider implements AccountSource {

  private final String userName;

  public FilteredAccountProvider(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * The template is fetched under the stored userName, not the parameter; the parameter becomes
   * both names of the new account. The method is synchronized on this provider. Any failure, a
   * null password included, surfaces as an IOException carrying the original message.
   */
  public synchronized Account loadAccount(EventContext context, String userName, String password,
    StringFilter pathFilter) throws IOException {
    try {
      Account account = new GetTemplateEvent(context, this.userName)
        .dispatchOrFail()
        .createAccount(userName, userName, password.toCharArray());
      account.setResources(filterResources(account.getResources(), pathFilter));
      return account;
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  private VirtualFileDescriptor[] filterResources(VirtualFileDescriptor[] resources,
    StringFilter pathFilter) throws IOException, StringFilter.ProcessException {
    // Cloning the array leaves the account's original array as it was. Each local descriptor is
    // replaced by a new one built from it and given the filtered real path, and all other entries
    // stay as they were.
    resources = resources.clone();
    for (int i = 0; i < resources.length; i++) {
      if (resources[i] instanceof VirtualLocalFileDescriptor) {
        VirtualLocalFileDescriptor resourceClone = new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor)resources[i]);
        resourceClone.setRealPath(pathFilter.apply(resourceClone.getRealPath()));
        resources[i] = resourceClone;
      }
    }
    return resources;
  }

}

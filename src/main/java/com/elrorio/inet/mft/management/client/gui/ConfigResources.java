/*
 * Wraps an Account for display with a selection flag, and passes through its username, login and
 * owner. Equality and hashing go by the account alone, so two wrappers of equal accounts are equal
 * whatever their selected state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class ConfigResources {
  
  private final Account account;
  /**
   * Starts false and plays no part in equals or hashCode.
   */
  private boolean selected;
  
  public ConfigResources(Account account) {
    Assert.notNull(account);
    this.account = account;
  }
  
  public Account getAccount() {
    return account;
  }
  
  public String getUsername() {
    return account.getUsername();
  }
  
  public String getLogin() {
    return account.getLogin();    
  }
  
  public String getOwner() {
    return account.getOwner();
  }
  
  public boolean getSelected() {
    return selected;
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) { 
      return true;
    }
    if (o == null || getClass() != o.getClass()) { 
      return false;
    }

    ConfigResources other = (ConfigResources) o;
    return account.equals(other.account);
  }
  
  @Override
  public int hashCode() {
    return account.hashCode();
  }
}

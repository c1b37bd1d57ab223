package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.SecurityService;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FileSizeLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileDownloadSizeManagerService extends AbstractServiceHandler implements ServiceClassesHandler {

  public MaxFileDownloadSizeManagerService(EventContext context, String version, DataFileFactory fileFactory) {
    super(context, version, fileFactory);
    bindEvents();
  }

  public synchronized void onSet(ServiceRequestEvent3 event) {
    if (!isSupported(event.getDescriptor())) {
      return;
    }

    try {
      checkAccess(event, FileSizeLimitRule.class);
      MaxFileDownloadSizeServiceDescriptor descriptor = (MaxFileDownloadSizeServiceDescriptor) event.getDescriptor();
      event.setService(new FileSizeLimitRule(event.getDomain(), descriptor.getValue()));
    } catch (PermissionException e) {
      event.setFailure(new PermissionDeniedResult());
    } catch (Throwable t) {
      logger.log(Level.WARNING, errorMessage, t);
      event.setFailure(new ManagementException(t));
    }
  }

  public synchronized void onGet(ServiceRequestEvent2 event) {
    if (!isSecurityService(event.getTarget())) {
      return;
    }

    FileSizeLimitRule rule = (FileSizeLimitRule) event.getTarget();
    event.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(rule.getMaxFileSize()));
  }

  public synchronized void handleAccessRequest(ServiceAccessRequest event) {
    enforceDenial(event, MaxFileDownloadSizeServiceDescriptor.class, FileSizeLimitRule.class);
  }

  public synchronized void onRegisterType(ServiceClassesEvent event) {
    event.addClass(FileSizeLimitRule.class);
  }

  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(ServiceClassesEvent.class, this);
  }

  @Override
  protected boolean isSupported(ServiceDescriptor descriptor) {
    return MaxFileDownloadSizeServiceDescriptor.class.equals(descriptor.getClass());
  }

  private boolean isSecurityService(SecurityService service) {
    return FileSizeLimitRule.class.equals(service.getClass());
  }

  private static final String errorMessage;
  static {
    errorMessage = decodeString(toXorChars(""));
  }

  private static char[] toXorChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] = (char) (arr[0] ^ 3);
    }
    return arr;
  }

  // XOR with a repeating five-character key
  private static String decodeString(char[] arr) {
    int l = arr.length;
    for (int i = 0; i < l; i++) {
      arr[i] = (char) (arr[i] ^ ("-\fn4\u0003"
        .charAt(i % 5)));
    }
    return new String(arr).intern();
  }

}

/*
 * Checks the server's licence rules: which licences the permission checkers refuse, when a time
 * window counts as exceeded, and that the loader keeps the default licence when the file is
 * missing or not accepted.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class LicenseCheckTest {

    private final EventContext context = new CommonEventContext();

    private static License license(String product, String type, String host) {
        // A null host passes the checks, as the first request below shows.
        return new License(product, "owner", type, host, null);
    }

    @Test
    void rulesDenyAnotherProductAnUnknownTypeAndAForeignHost() {
        new ProductPermissionChecker(context, "product");
        new LocalHostAccessChecker(context);
        ServiceTypeRegistry types = new ServiceTypeRegistry(context);
        types.register("type", terms());

        new LicensePermissionRequest(context, license("product", "type", null)).check();
        new LicensePermissionRequest(context, license("product", "type", "127.0.0.1")).check();
        assertThrows(PermissionException.class,
                () -> new LicensePermissionRequest(context, license("other", "type", null)).check());
        assertThrows(PermissionException.class,
                () -> new LicensePermissionRequest(context, license("product", "other", null)).check());
        assertThrows(PermissionException.class,
                () -> new LicensePermissionRequest(context, license("product", "type", "192.0.2.1")).check());
    }

    @Test
    void limitsDropWhenTheLicenceExpiredOrTheClockWasSetBack() {
        TimeWindow window = new TimeWindow(2, 0);
        long now = System.currentTimeMillis();
        Date future = new Date(now + 86400000L);
        Date past = new Date(now - 86400000L);

        // A count of 2 with a future or null expiry stays within the window, while 3 exceeds it,
        // so 2 is the limit here.
        assertFalse(window.isExceeded(2, future, 0));
        assertFalse(window.isExceeded(2, null, 0));
        assertTrue(window.isExceeded(3, future, 0));
        // An expiry one day in the past counts as exceeded even with a count of 1.
        assertTrue(window.isExceeded(1, past, 0));
        // A third argument one day after now counts as exceeded even with a valid expiry; this is
        // the case of a clock set back.
        assertTrue(window.isExceeded(1, future, now + 86400000L));
    }

    @Test
    void withoutAValidLicenceFileTheDefaultLicenceStays(@TempDir File dir) throws Exception {
        String key = sshRsaKey();
        License fallback = license("product", "type", null);
        new LicenseLoader(context, new File(dir, "missing").getPath(), key);
        // With no file at the path, the loader leaves the request's default licence untouched, as
        // the very same instance.
        assertSame(fallback, new LicenseRequest(context, fallback).dispatch().getLicense());

        File forged = new File(dir, "forged");
        Files.write(forged.toPath(), "product owner full - - 00".getBytes(StandardCharsets.US_ASCII));
        // A fresh context keeps the first loader from also answering this request.
        EventContext other = new CommonEventContext();
        new LicenseLoader(other, forged.getPath(), key);
        assertSame(fallback, new LicenseRequest(other, fallback).dispatch().getLicense());
    }

    // Terms of a licence type; the rules under test ask only whether the type is registered.
    private static ServiceCatalogType terms() {
        // Every call on the proxy throws, including equals, hashCode and toString, so the
        // registration passes only while the code under test calls no method of it.
        return (ServiceCatalogType) java.lang.reflect.Proxy.newProxyInstance(
                ServiceCatalogType.class.getClassLoader(), new Class[]{ServiceCatalogType.class},
                (proxy, method, args) -> { throw new UnsupportedOperationException(); });
    }

    private static String sshRsaKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] part : new byte[][]{"ssh-rsa".getBytes(StandardCharsets.US_ASCII),
                key.getPublicExponent().toByteArray(), key.getModulus().toByteArray()}) {
            // Each part is written as a four-byte big-endian length followed by its bytes, which
            // is the SSH public key layout; toByteArray keeps a sign byte, as that layout needs.
            out.writeInt(part.length);
            out.write(part);
        }
        return "ssh-rsa " + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}

/*
 * Event that carries a certificate map and a public-key map, which a handler fills in through
 * setMaps; that call also marks the event handled. iterate runs the registered handlers and
 * returns the same instance, so a caller can fire the event and read the results in one
 * expression. Lookups by alias check the certificate map first, fall back to the public-key map,
 * and return null when neither holds the alias. accept dispatches only to
 * CertificateKeyEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class CertificateKeyEvent extends Event {

	public CertificateKeyEvent(EventContext eventcontext) {
		super(eventcontext);
	}

	public CertificateMap getCertificates() {
		return certificates;
	}

	public PublicKeyMap getPublicKeys() {
		return publicKeys;
	}

	/**
	 * Returns an empty array rather than null when no map was set; otherwise it returns one
	 * certificate per alias, in the order getAliases yields them.
	 */
	public Certificate[] listCertificates() {
		if (certificates == null) {
			return new Certificate[0];
		} else {
			String as[] = certificates.getAliases();
			Certificate acertificate[] = new Certificate[as.length];
			for (int i = 0; i < acertificate.length; i++)
				acertificate[i] = certificates.get(as[i]).getCertificate();

			return acertificate;
		}
	}

	/**
	 * An alias present in both maps resolves to the certificate's key, because the certificate map
	 * is checked first.
	 */
	public PublicKey findPublicKey(String s) {
		if (certificates != null && certificates.contains(s))
			return certificates.get(s).getPublicKey();
		if (publicKeys != null && publicKeys.contains(s))
			return publicKeys.get(s).getKey();
		else
			return null;
	}

	/**
	 * For a certificate, a new record is built from its key and creation date, so callers get the
	 * same record type from either map.
	 */
	public PublicKeyRecord findPublicKeyRecord(String s) {
		if (certificates != null && certificates.contains(s)) {
			CertificateRecord certificaterecord = certificates.get(s);
			PublicKeyRecord publickeyrecord = new PublicKeyRecord(certificaterecord.getPublicKey(), certificaterecord.getCreationDate());
			return publickeyrecord;
		}
		if (publicKeys != null && publicKeys.contains(s))
			return publicKeys.get(s);
		else
			return null;
	}

	/**
	 * Either map may be null; every lookup treats a null map as holding no aliases.
	 */
	public void setMaps(CertificateMap certificatemap, PublicKeyMap publickeymap) {
		certificates = certificatemap;
		publicKeys = publickeymap;
		setHandled();
	}

	public CertificateKeyEvent iterate() {
		iterateHandlers();
		return this;
	}

	/**
	 * The cast is unchecked, so binding a handler of another type for this event throws
	 * ClassCastException on dispatch.
	 */
	@Override
	protected void accept(EventHandler eventhandler) {
		((CertificateKeyEventHandler)eventhandler).handle(this);
	}

	private CertificateMap certificates;
	private PublicKeyMap publicKeys;
}

/*
 * Runs one SQL statement through JDBC inside a manual transaction and reports the update count.
 * Each setter passes its value to Assert.isValidString before storing it. execute opens a
 * connection from the stored URL, user name and password. It commits on success, rolls back and
 * rethrows on SQLException, and closes the connection in every case.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction {
	private static final String DESCRIPTION = toXorChars(toXorChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS= {
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new PasswordField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new MemoField()),
		LOG_ACTION_DESCRIPTOR
	};

	private static final String[] lookupStrings = new String[] {
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
	};

	private String jdbcUrl;
	private String userName;
	private String password;
	private String query;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		Assert.isValidString(jdbcUrl);
		this.jdbcUrl = jdbcUrl;
	}

	public String getUsername() {
		return userName;
	}

	public void setUsername(String userName) {
		Assert.isValidString(userName);
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		Assert.isValidString(password);
		this.password = password;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		Assert.isValidString(query);
		this.query = query;
	}

	protected void execute() throws Exception {
		Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
		// With auto-commit off, the statement's changes take effect only at commit, which is what
		// makes the rollback path possible.
		connection.setAutoCommit(false);
		try {
			Statement statement = connection.createStatement();
			// executeUpdate returns the affected row count, or 0 for statements that return
			// nothing.
			int result = statement.executeUpdate(query);
			connection.commit();
			// The count is followed by lookupStrings[0] when it is above 1, and by
			// lookupStrings[2] for 0 or 1, then by lookupStrings[1]. A count of 3, for example,
			// uses lookupStrings[0].
			resultMessage = result + (result > 1 ? lookupStrings[0] : lookupStrings[2]) + lookupStrings[1];
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.close();
		}
	}

	// Decoding step one of an obfuscated string constant
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed: its single char is XORed with 0x16.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	// Decoding step two of an obfuscated string constant
	private static String toXorChars(char[] chars) {
		// Each char is XORed with a key picked by index modulo 5, cycling 126, 63, 96, 101, 22,
		// and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

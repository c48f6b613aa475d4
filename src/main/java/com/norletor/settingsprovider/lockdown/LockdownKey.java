/*
 * Holds a named block of 1024 random bytes. It can create the block with SecureRandom, or read it
 * from a key file. It writes the block back in the same layout: a four-byte header int, then the
 * name written by writeUTF, then exactly the key bytes with no length prefix. Both generation and
 * loading check the name with isValidKeyName. Loading refuses a file with the wrong header, a bad
 * name, too few key bytes or any trailing bytes.
 */
package com.norletor.settingsprovider.lockdown;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Lockdown key class.
 *
 * <p>A lockdown key is a named block of random key data that can be generated,
 * saved to a key file and loaded back from it.
 */
public final class LockdownKey {
  // MAGIC is the ASCII text "KEY1"
  // spotless:off
  private static final int KEY_FILE_MAGIC =
        ((byte) 'K') << 24 | ((byte) 'E') << 16
      | ((byte) 'Y') << 8  | ((byte) '1');
  /**
   * The key length is fixed. save writes all of these bytes, and readFully needs exactly this many
   * bytes on load.
   */
  private static final int KEY_DATA_SIZE = 1024;

  // spotless:on

  public static final int MIN_KEY_NAME_LENGTH = 1;
  public static final int MAX_KEY_NAME_LENGTH = 32;

  private String mKeyName;

  private final byte[] mKeyData = new byte[KEY_DATA_SIZE];

  /**
   * Fills a new key from a file. Every format problem comes out as InvalidKeyException, and read
   * errors come out as IOException.
   */
  public LockdownKey(File key) throws IOException, InvalidKeyException {
    loadKey(key);
  }

  private LockdownKey(String keyName) throws InvalidKeyException {
    if (!isValidKeyName(keyName)) {
      throw new InvalidKeyException("Invalid key name: " + keyName);
    }

    mKeyName = keyName;
    new SecureRandom().nextBytes(mKeyData);
  }

  public String getName() {
    return mKeyName;
  }

  public byte[] getData() {
    return mKeyData;
  }

  @Override
  public String toString() {
    return mKeyName + ": " + Arrays.hashCode(mKeyData);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LockdownKey)) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    LockdownKey other = (LockdownKey) obj;

    return mKeyName.equals(other.mKeyName) && Arrays.equals(mKeyData, other.mKeyData);
  }

  @Override
  public int hashCode() {
    return (413 + mKeyName.hashCode()) * 59 + Arrays.hashCode(mKeyData);
  }

  public void loadKey(File key) throws IOException, InvalidKeyException {
    DataInputStream dis = new DataInputStream(new FileInputStream(key));
    try {
      // The header must equal KEY_FILE_MAGIC exactly, or the file is refused before its name is
      // read.
      if (dis.readInt() != KEY_FILE_MAGIC) {
        throw new InvalidKeyException("No correct header. Skip key file: " + key);
      }

      String keyName = dis.readUTF();
      if (!isValidKeyName(keyName)) {
        throw new InvalidKeyException("Invalid key file: " + key + " name: " + keyName);
      }
      mKeyName = keyName;

      // readFully throws EOFException when fewer than KEY_DATA_SIZE bytes follow the name.
      dis.readFully(mKeyData);

      // A valid file ends right after the key data. Even one more byte means the layout is
      // different, so the file is refused.
      if (dis.read() != -1) {
        throw new InvalidKeyException("Key file too big. Skip key file: " + key);
      }
    } finally {
      // Close failures are swallowed here, so they cannot hide an exception thrown inside the try.
      closeQuietly(dis);
    }
  }

  public void save(File key) throws IOException {
    DataOutputStream dos = null;
    try {
      FileOutputStream fos = new FileOutputStream(key);
      dos = new DataOutputStream(fos);
      dos.writeInt(KEY_FILE_MAGIC);
      dos.writeUTF(mKeyName);
      dos.write(mKeyData);
      dos.flush();
      // Syncing the descriptor pushes the bytes to storage before save returns.
      fos.getFD().sync();
    } catch (IOException e) {
      // Do not leave a partially written key file behind
      key.delete();
      throw e;
    } finally {
      if (dos != null) {
        dos.close();
      }
    }
  }

  public static LockdownKey generate(String keyName) throws InvalidKeyException {
    return new LockdownKey(keyName);
  }

  public static boolean isValidKeyName(String keyName) {
    if (keyName == null) {
      return false;
    }

    int len = keyName.length();
    // Examples: "" fails the minimum and a 33-character name fails the maximum. " a" fails the
    // trim check, because trim strips leading and trailing characters up to U+0020.
    return len >= MIN_KEY_NAME_LENGTH && len <= MAX_KEY_NAME_LENGTH && keyName.equals(keyName.trim());
  }

  private static void closeQuietly(AutoCloseable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        // Ignore close failures
      }
    }
  }

  public static class InvalidKeyException extends Exception {
    public InvalidKeyException(String message) {
      super(message);
    }
  }
}

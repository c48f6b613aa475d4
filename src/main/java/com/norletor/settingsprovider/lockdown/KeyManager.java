/*
 * Keeps an in-memory table, built from ".key" files in one storage directory, that maps each key
 * name to its file name and to a SHA-512 digest of the key data followed by the password's UTF-8
 * bytes. initFromPath or initFromFile has to run first: it clears the table and sets the directory
 * against which every load, save and delete resolves file names. createKey writes a newly
 * generated key file and then records its digest. removeKey deletes the file and then the entry.
 * validate compares a Base64 hash with the stored digest. The public methods mostly log failures
 * and return false or null instead of throwing.
 */
package com.norletor.settingsprovider.lockdown;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class KeyManager {
    private static final String TAG = "Lockdown:KeyManager";

    /**
     * Gates most logging and also both checks in isValidNewKeyName.
     */
    private static final boolean DEBUG = true;

    private static final String KEY_FILE_DEFAULT_PREFIX = "SMART-iQ-Settings_";
    private static final String KEY_FILE_EXTENSION = ".key";
    private static final String HASH_ALGORITHM = "SHA-512";

    private final String mPassword;
    /**
     * Keyed by the name read from the key content, not by the file name.
     */
    private final Map<String, KeyInfo> mKeyInfo = new HashMap<>();
    private final FilenameFilter mKeysFileFilter = new KeyFilenameFilter();

    private String mStoragePath;

    public KeyManager(String password) {
        mPassword = password;
    }

    /**
     * Returns true whenever the directory can be listed, even if some files fail to load. Those
     * files are logged and left out of the table. A null listing gives false.
     */
    public boolean initFromPath(String path) {
        Log.d(TAG, "initFromPath(): " + path);

        try {
            mKeyInfo.clear();
            mStoragePath = path;

            File pathFile = new File(path);
            String [] filenames = pathFile.list(mKeysFileFilter);

            if (filenames != null) {
                for (String filename : filenames) {
                    loadKey(filename);
                }

                return true;
            } else {
                if (DEBUG) Log.e(TAG, "Failed to read keys list in storage path: " + path);
            }
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "Failed to load keys: ", e);
        }

        return false;
    }

    /**
     * A missing file still gives true, with an empty table and the path set. A bare name such as
     * "a.key" has no parent and gives false.
     */
    public boolean initFromFile(File keyFile) {
        Log.d(TAG, "initFromFile(): " + keyFile);

        try {
            mKeyInfo.clear();
            mStoragePath = keyFile.getParent();

            if (mStoragePath != null) {
                if (keyFile.exists()) {
                    loadKey(keyFile.getName());
                }

                return true;
            } else {
                if (DEBUG) Log.e(TAG, "Invalid key file name: " + keyFile);
            }
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "Failed to load key: " + keyFile, e);
        }

        return false;
    }

    public boolean isKeyExists(String name) {
        return mKeyInfo.containsKey(name);
    }

    /**
     * A unique file is reserved before the key is generated. On any failure that file is deleted,
     * so no empty key file is left behind.
     */
    public boolean createKey(String name) {
        Log.d(TAG, "createKey(): " + name);
        if (!isValidNewKeyName(name)) {
            if (DEBUG) Log.w(TAG, "Can't create key: " + name);
        } else {
            String keyFilename = null;

            try {
                keyFilename = createEmptyKeyFile();
                if (generateKeyAndSave(keyFilename, name)) {
                    return true;
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "Failed to create key: " + name, e);
            }

            if (keyFilename != null) {
                deleteKeyFile(keyFilename);
            }
        }

        return false;
    }

    public boolean createKey(String keyFileName, String keyName) {
        if (DEBUG) Log.d(TAG, "createKey(): " + keyName);
        if (!isValidNewKeyName(keyName)) {
            if (DEBUG) Log.w(TAG, "Can't create key: " + keyName);
        } else {
            try {
                if (generateKeyAndSave(keyFileName, keyName)) {
                    return true;
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "Failed to create key: " + keyName, e);
            }

            // Reached on any failed generation or save, so the named file is deleted.
            deleteKeyFile(keyFileName);
        }

        return false;
    }

    public boolean removeKey(String name) {
        if (DEBUG) Log.d(TAG, "removeKey(): " + name);

        KeyInfo keyInfo = mKeyInfo.get(name);
        if (keyInfo == null) {
            if (DEBUG) Log.w(TAG, "Invalid key name. Can't remove key: " + name);
        } else {
            // The table entry is dropped only after the file is gone. A file that was already
            // missing counts as deleted.
            if (deleteKeyFile(keyInfo.filename)) {
                mKeyInfo.remove(name);
                return true;
            }
        }

        return false;
    }

    public List<String> getKeyNames() {
        Log.d(TAG, "getKeys():");

        // A copy, so callers cannot change the table's key set through the returned list.
        ArrayList<String> names = new ArrayList<>(mKeyInfo.keySet());
        for (String name : names) {
            Log.d(TAG, name);

        }

        return names;
    }

    public String getKeyHash(String name) {
        if (DEBUG) Log.d(TAG, "getKeyHash(): " + name);

        KeyInfo keyInfo = mKeyInfo.get(name);
        if (keyInfo == null) {
            if (DEBUG) Log.w(TAG, "Invalid key name. Can't validate: " + name);
        } else {
            // Uses the same Base64 flags that validate decodes with, so this string passes
            // validate for the same name.
            return Base64.encodeToString(keyInfo.hash, Base64.DEFAULT);
        }

        return null;
    }

    public boolean validate(String name, String keyHash) {
        if (DEBUG) Log.d(TAG, "validate(): " + name);

        KeyInfo keyInfo = mKeyInfo.get(name);
        if (keyInfo == null) {
            if (DEBUG) Log.w(TAG, "Invalid key name. Can't validate: " + name);
        } else {
            try {
                // Malformed Base64 throws IllegalArgumentException and ends in false. Arrays of
                // different lengths also compare unequal.
                byte[] hashBytes = Base64.decode(keyHash, Base64.DEFAULT);
                return MessageDigest.isEqual(hashBytes, keyInfo.hash);
            } catch (IllegalArgumentException e) {
                if (DEBUG) Log.e(TAG, "Invalid key hash", e);
            }
        }

        return false;
    }

    public boolean isValidNewKeyName(String keyName) {
        if (DEBUG) {
            if (!LockdownKey.isValidKeyName(keyName)) {
                return false;
            } else if (mKeyInfo.containsKey(keyName)) {
                if (DEBUG) Log.d(TAG, "Duplicate key name: " + keyName);
                return false;
            }
        }

        return true;
    }

    private boolean generateKeyAndSave(String filename, String name) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        try {
            LockdownKey key = LockdownKey.generate(name);

            // The digest is recorded only after the file has been written, so the table never
            // lists a key whose save failed.
            if (saveKey(filename, key)) {
                addHashedKey(filename, key);
                return true;
            }
        } catch (LockdownKey.InvalidKeyException e) {
            if (DEBUG) Log.e(TAG, "Invalid key name: " + filename + ": ", e);
        }

        return false;
    }

    private boolean loadKey(String filename) {
        if (DEBUG) Log.d(TAG, "loadKey(): " + filename);

        try {
            File file = new File(mStoragePath, filename);
            LockdownKey key = new LockdownKey(file);

            // When two files hold the same name, the first one listed wins, and File.list gives no
            // fixed order.
            if (!isKeyExists(key.getName())) {
                addHashedKey(filename, key);
                return true;
            } else {
                Log.w(TAG, "Ignore duplicate key name: " + key.getName());
            }
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "Failed to load key from file " + filename + ": ", e);
        }

        return false;
    }

    private boolean saveKey(String filename, LockdownKey key) {
        if (DEBUG) Log.d(TAG, "saveKey(): " + filename);

        try {
            File file = new File(mStoragePath, filename);
            key.save(file);

            return true;
        } catch (SyncFailedException e) {
            if (DEBUG) Log.w(TAG, "Failed to flush key: " + key.getName());
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "Failed to save key: " + key.getName(), e);
        }

        return false;
    }

    private void addHashedKey(String filename, LockdownKey key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The password is mixed into every digest, so the same key data under another password
        // yields a different hash.
        MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
        md.update(key.getData());
        md.update(mPassword.getBytes("UTF-8"));

        mKeyInfo.put(key.getName(), new KeyInfo(filename, key.getName(), md.digest()));
    }

    private String createEmptyKeyFile() throws IOException {
        Random random = new Random();
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

        String filename;

        // Retry with a new random suffix until an unused file name is found
        do {
            // The name is the prefix, a twelve-digit timestamp to the second, a random number
            // padded to three digits, and the extension. createNewFile returns false for an
            // existing file, which triggers another try, while an IOException ends the loop.
            filename = String.format(Locale.getDefault(), "%s%s%03d%s", KEY_FILE_DEFAULT_PREFIX, df.format(new Date()), random.nextInt() % 1000, KEY_FILE_EXTENSION);
        } while (!new File(mStoragePath, filename).createNewFile());

        return filename;
    }

    private boolean deleteKeyFile(String filename) {
        try {
            File file = new File(mStoragePath, filename);
            return !file.exists() || file.delete();
        } catch (SecurityException e) {
            if (DEBUG) Log.e(TAG, "Failed to delete key file: " + filename, e);
            return false;
        }
    }

    /**
     * The suffix match is case-sensitive and ignores the directory.
     */
    private static class KeyFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(KEY_FILE_EXTENSION);
        }
    }

    private static class KeyInfo {
        final String filename;
        final String name;
        final byte [] hash;

        KeyInfo(String filename, String keyName, byte [] hash) {
            this.filename = filename;
            this.name = keyName;
            this.hash = hash;
        }
    }
}

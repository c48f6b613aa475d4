package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The storage used to store block graphics (dot, stamp, etc.)
 * The following directory hierarchy is used.
 * {storage root}/ - (example)
 *     VID-PID-CID-SN/
 *         guid - Actual image file
 * Where,
 *     storage root = App provided location under private data storage
 *     VID = Vendor ID
 *     PID = Tool Product ID
 *     CID = Component/Block ID
 *     SN = Serial Number (this is optional)
 *     guid = GUID of image, upper case
 */
public class GraphicsFileStore
{

    /**
     * One stored image for a block key. The dimension is null when size info was not requested,
     * and always null for staging entries.
     */
    public static class Entry
    {
        Entry(BlockKey blockKey, UUID resourceUuid, Size dimension)
        {
            this.blockKey = blockKey;
            this.resourceUuid = resourceUuid;
            this.dimension = dimension;
        }

        public BlockKey blockKey;
        public UUID resourceUuid;
        public Size dimension;
    }

    ;

    private String _baseDir;

    /**
     * Creates the base directory and any missing parents up front, so later listings of it start
     * from an existing directory.
     */
    public GraphicsFileStore(String baseDir)
    {
        _baseDir = baseDir;
        File dir = new File(_baseDir);
        dir.mkdirs();
    }

    /**
     * Add an image into the file store.  This can be used to create a new entry or update an existing entry
     *
     * @param blockKey      - Block key for the image
     * @param contentSource - Content source that provides the data.  If this is a file type, care must be taken that it provides a stable fd
     * @param uri           - path to the data
     * @return The generated GUID for this image
     * @throws FileNotFoundException
     * @throws IOException
     */
    public UUID saveImage(BlockKey blockKey, ContentResolver contentSource, Uri uri)
            throws FileNotFoundException, IOException
    {
        // Every save gets a fresh GUID, so an update never overwrites the previous file in place.
        // The old file is removed afterwards instead.
        UUID result = UUID.randomUUID();

        File dir = createBlockKeyDir(blockKey);

        // The name is upper-cased with Locale.ROOT so it matches the upper-cased query in
        // getImagePath whatever the device locale is.
        String fileName = String.format("%s",
                result.toString().toUpperCase(Locale.ROOT));
        final File file = new File(dir, fileName);

        file.createNewFile();

        // The copy finishes before any old file is deleted. If the copy throws, the previous image
        // is still in the directory.
        try (InputStream in = contentSource.openInputStream(uri)) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                FileIOHelper.copy(in, out);
            }
        } catch (IOException ex) {
            file.delete();
            throw ex;
        }
        // Best effort to clear the current image out of the directory once the new file is in place
        File files[] = dir.listFiles(new FilenameFilter() {
            File ourFile = file; // Don't get caught in lambda capture pitfall

            @Override
            public boolean accept(File file, String s)
            {
                // Accepts every name except the file just written, so only older images are listed
                // for deletion.
                return s.compareTo(ourFile.getName()) != 0;
            }
        });

        // Delete results are ignored, matching the best-effort cleanup. The intent is that one
        // image per block key directory remains, since lookupEntry reads only the first file
        // listed.
        for (File tmpFile : files) {
            tmpFile.delete();
        }

        return result;
    }

    /**
     * Same flow as the ContentResolver overload, reading from the descriptor instead. The
     * AutoCloseInputStream closes the descriptor when the copy finishes.
     */
    public UUID saveImage(BlockKey blockKey, ParcelFileDescriptor parcelFileDescriptor) throws IOException
    {
        UUID result = UUID.randomUUID();

        File dir = createBlockKeyDir(blockKey);

        String fileName = String.format("%s",
                result.toString().toUpperCase(Locale.ROOT));
        final File file = new File(dir, fileName);
        file.createNewFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            try (ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor)) {
                FileIOHelper.copy(in, out);
            }
        } catch (IOException ex) {
            file.delete();
            throw ex;
        }

        // Best effort to clear the current image out of the directory once the new file is in place
        File files[] = dir.listFiles(new FilenameFilter() {
            File ourFile = file; // Don't get caught in lambda capture pitfall

            @Override
            public boolean accept(File file, String s)
            {
                return s.compareTo(ourFile.getName()) != 0;
            }
        });

        for (File tmpFile : files) {
            tmpFile.delete();
        }

        return result;
    }

    /**
     * Creates an empty staging file named by a new GUID for the caller to fill. The image stays
     * invisible to lookupEntry and getImagePath until commitStagingImageFile moves it in.
     */
    public Pair<File, UUID> createStagingImage(BlockKey blockKey) throws FileNotFoundException, IOException
    {
        UUID result = UUID.randomUUID();

        File stagingBlockKeyDir = createStagingBlockKeyDir(blockKey);

        // Clears the staging directory first so it holds only this one file. getStagingImageFile
        // and lookupStagingEntry both take the first file they find.
        FileIOHelper.deleteFiles(stagingBlockKeyDir);

        String fileName = String.format("%s",
                result.toString().toUpperCase(Locale.ROOT));
        final File file = new File(stagingBlockKeyDir, fileName);

        file.createNewFile();

        return new Pair<File, UUID>(file, result);
    }

    /**
     * get the inputstream of an entry in the managed location
     *
     * @param guid The GUID associated with the file
     * @return InputStream associated with the guid
     * @throws IOException
     */
    public InputStream getInputStream(String guid) throws IOException
    {

        // Returns null rather than throwing when no file has this GUID.
        Path p = getImagePath(guid);
        if (p == null)
            return null;
        return new FileInputStream(p.toFile());
    }

    /**
     * Finds the image by name anywhere under the base directory and returns the first match, or
     * null. Staging lives outside the base directory, so staged files are never found here.
     */
    public Path getImagePath(String guid) throws IOException
    {
        Path result = null;

        // Try to resolve path from GUID
        String fileName = guid.toUpperCase(Locale.ROOT);
        // Images sit two levels down ({base}/{key dir}/{guid}), so a depth of 10 covers them.
        final int maxDepth = 10; // Arbitrary depth needed to descend to leaf file
        try (Stream<Path> find =
                     Files.find(FileSystems.getDefault().getPath(getBaseDir()), maxDepth,
                             (path, bfa) -> bfa.isRegularFile() && (path.getFileName().toString().compareTo(fileName) == 0))) {
            Optional<Path> p = find.findFirst();
            if (p.isPresent()) {
                result = p.get();
            }
        }

        return result;
    }

    /**
     * Returns null when the staging directory is missing or empty. Otherwise it returns the first
     * file listed.
     */
    public File getStagingImageFile(BlockKey blockKey) throws IOException
    {
        File file = new File(getStagingBlockKeyDir(blockKey));
        if (!file.exists()) {
            return null;
        }
        Optional<File> tmp = Arrays.stream(file.listFiles()).findFirst();
        if (!tmp.isPresent()) {
            return null;
        }

        return tmp.get();
    }

    /**
     * Returns false only when nothing is staged. The old image directory is removed before the
     * move because a directory cannot replace a non-empty one, even with REPLACE_EXISTING.
     */
    public boolean commitStagingImageFile(BlockKey blockKey) throws IOException
    {
        File stagingDir = new File(getStagingBlockKeyDir(blockKey));
        if (!stagingDir.exists()) {
            return false;
        }

        File imageDir = new File(getBlockKeyDir(blockKey));

        // Remove Old Imagery
        FileIOHelper.deleteDirectory(imageDir);

        // Move Staging to Commit
        Files.move(stagingDir.toPath(), imageDir.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Best effort to cleanup staging
        Files.deleteIfExists(stagingDir.toPath());

        return true;
    }

    public boolean deleteStagingImageFile(BlockKey blockKey) throws IOException
    {
        File file = new File(getStagingBlockKeyDir(blockKey));

        return FileIOHelper.deleteDirectory(file);
    }


    public boolean deleteImageFile(BlockKey blockKey) throws IOException
    {
        File file = new File(getBlockKeyDir(blockKey));

        return FileIOHelper.deleteDirectory(file);
    }


    /**
     * Removes the whole block key directory that holds this image, not just the single file.
     */
    public boolean deleteImageFile(UUID guid) throws IOException
    {
        boolean result = false;
        Path p = getImagePath(guid.toString());
        if (p != null) {
            File dir = p.toFile();
            if (dir.exists()) {
                result = FileIOHelper.deleteDirectory(dir.getParentFile());
            }
        }

        return result;
    }

    /**
     * get entries from the store that match the provided block key, or all entries if the block key is null
     *
     * @param blockKey        The block key to be used to find entries or null to get all entries
     * @param includeSizeInfo If true, also includes the image dimensions for the entry
     * @return List of entries that match the block key
     */
    public List<GraphicsFileStore.Entry> getEntries(BlockKey blockKey, boolean includeSizeInfo)
    {
        List<GraphicsFileStore.Entry> result = new ArrayList<GraphicsFileStore.Entry>();

        // A null key lists every directory under the base directory. Directories whose names do
        // not parse as a block key are skipped.
        if (blockKey != null) {
            ImageEntry entry = lookupEntry(blockKey);
            if (entry != null) {
                // lookupEntry always decodes the image bounds. includeSizeInfo only decides
                // whether the size is passed on.
                result.add(new GraphicsFileStore.Entry(blockKey, entry.resource_uuid, includeSizeInfo ? entry.dimension : null));
            }
        } else {
            File dir = new File(getBaseDir());

            for (File tmpFile : dir.listFiles()) {
                if (tmpFile.isDirectory()) {
                    BlockKey itemKey = parseBlockKeyDir(tmpFile.getName());
                    if (itemKey != null) {
                        ImageEntry entry = lookupEntry(itemKey);
                        if (entry != null) {
                            result.add(new GraphicsFileStore.Entry(itemKey, entry.resource_uuid, includeSizeInfo ? entry.dimension : null));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * get staging entries that match the provided block key, or all staging entries if the block key is null
     *
     * @param blockKey The block key to be used to find entries or null to get all staging entries
     * @return List of entries that match the block key
     */
    public List<GraphicsFileStore.Entry> getStagingEntries(BlockKey blockKey)
    {
        List<GraphicsFileStore.Entry> result = new ArrayList<GraphicsFileStore.Entry>();

        if (blockKey != null) {
            ImageEntry entry = lookupStagingEntry(blockKey);
            if (entry != null) {
                result.add(new GraphicsFileStore.Entry(blockKey, entry.resource_uuid, null));
            }
        } else {
            File dir = new File(getStagingBaseDir());
            if (!dir.exists()) {
                return result;
            }

            for (File tmpFile : dir.listFiles()) {
                if (tmpFile.isDirectory()) {
                    BlockKey itemKey = parseBlockKeyDir(tmpFile.getName());
                    if (itemKey != null) {
                        ImageEntry entry = lookupStagingEntry(itemKey);
                        if (entry != null) {
                            result.add(new GraphicsFileStore.Entry(itemKey, entry.resource_uuid, null));
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Reverses getBlockKeyDir. It accepts "V-P-C" or "V-P-C-SN", so "1-2-3" gives a key with no
     * serial and "1-2-3-45" gives serial 45. Any other token count, or a non-numeric token,
     * returns null.
     */
    static BlockKey parseBlockKeyDir(String value)
    {
        StringTokenizer tokenizer = new StringTokenizer(value, "-");

        try {
            if (tokenizer.countTokens() == 3) {
                int vendorId = Integer.parseInt(tokenizer.nextToken());
                int toolId = Integer.parseInt(tokenizer.nextToken());
                int blockId = Integer.parseInt(tokenizer.nextToken());

                return new BlockKey(vendorId, toolId, blockId, Optional.<Long>empty());
            } else if (tokenizer.countTokens() == 4) {
                int vendorId = Integer.parseInt(tokenizer.nextToken());
                int toolId = Integer.parseInt(tokenizer.nextToken());
                int blockId = Integer.parseInt(tokenizer.nextToken());
                long sn = Long.parseLong(tokenizer.nextToken());

                return new BlockKey(vendorId, toolId, blockId, Optional.of(sn));
            }
        } catch (NumberFormatException ex) {
            // We'll return null
        }

        return null;
    }

    /**
     * find entries by guid, or all entries if the guid is null
     *
     * @param guid            The GUID used to determine the block key
     * @param includeSizeInfo If true, also includes the image dimensions for the entry
     * @return List of entries that match the block key
     */
    public List<GraphicsFileStore.Entry> getEntries(UUID guid, boolean includeSizeInfo)
    {
        // Maps the GUID to its file, then the parent directory name to a block key, and returns
        // that key's current entry. The entry is whatever file lookupEntry picks in that
        // directory.
        if (guid != null) {

            List<GraphicsFileStore.Entry> result = new ArrayList<GraphicsFileStore.Entry>();

            try {
                Path p = getImagePath(guid.toString());
                if (p != null) {
                    BlockKey blockKey = parseBlockKeyDir(p.getParent().toFile().getName());
                    if (blockKey != null) {
                        result = getEntries(blockKey, includeSizeInfo);
                    }
                }

                // Any IOException during the search results in an empty list, never an exception
                // to the caller.
                return result;
            } catch (IOException ex) {
                // Best effort only
                // Return empty list below
            }

            return result;
        }

        // A null GUID behaves like a null block key and lists all entries.
        return getEntries((BlockKey) null, includeSizeInfo);
    }

    /**
     * Looks up a entry associated with this blockKey
     *
     * @param blockKey The block key to lookup in this file store
     * @return An entry if there is a one to one corresponding entry for this blockKey, otherwise null.
     */
    public ImageEntry lookupEntry(BlockKey blockKey)
    {
        File file = new File(getBlockKeyDir(blockKey));
        if (!file.exists()) {
            return null;
        }
        Optional<File> tmp = Arrays.stream(file.listFiles()).findFirst();
        if (!tmp.isPresent()) {
            return null;
        }

        ImageEntry result = new ImageEntry();
        try {
            // File name is a GUID, we will consider a valid entry only if the file name is a GUID
            result.resource_uuid = UUID.fromString(tmp.get().getName());
        } catch (IllegalArgumentException ex) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header to get its size, without loading pixels.
        options.inJustDecodeBounds = true;

        // Get the dimensions of the bitmap
        BitmapFactory.decodeFile(tmp.get().getAbsolutePath(), options);
        // If the file cannot be decoded, BitmapFactory reports -1 for both sides, so the size
        // becomes -1 x -1 and the entry is still returned.
        result.dimension = new Size(options.outWidth, options.outHeight);

        return result;
    }

    /**
     * Looks up a staging entry associated with this blockKey
     *
     * @param blockKey The block key to lookup in this file store
     * @return An entry if there is a one to one corresponding entry for this blockKey, otherwise null.
     */
    public ImageEntry lookupStagingEntry(BlockKey blockKey)
    {
        File file = new File(getStagingBlockKeyDir(blockKey));
        if (!file.exists()) {
            return null;
        }
        Optional<File> tmp = Arrays.stream(file.listFiles()).findFirst();
        if (!tmp.isPresent()) {
            return null;
        }

        ImageEntry result = new ImageEntry();
        try {
            // File name is a GUID, we will consider a valid entry only if the file name is a GUID
            result.resource_uuid = UUID.fromString(tmp.get().getName());
        } catch (IllegalArgumentException ex) {
            return null;
        }

        return result;
    }


    /**
     * @return the base directory in which entries should be stored
     */
    String getBaseDir()
    {
        return this._baseDir;
    }

    /**
     * Create a base directory to contain entries
     *
     * @return base directory itself
     */
    File createBaseDir()
    {
        File file = new File(getBaseDir());
        if (!file.exists()) {
            file.mkdir();

        }
        return file;
    }

    /**
     * Create the directory to hold entries for this block key
     *
     * @param blockKey The block key to use for this entry
     * @return The directory created to hold the entries for this key value
     */
    File createBlockKeyDir(BlockKey blockKey)
    {
        File dir = new File(getBlockKeyDir(blockKey));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Create the directory to hold a new staging entry for this block key
     *
     * @param blockKey The block key to use for this entry
     * @return The directory created to hold the entries for this key value
     */
    File createStagingBlockKeyDir(BlockKey blockKey)
    {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes the directory associated with this block key
     *
     * @param blockKey The block key to use for this entry to be removed
     * @return True if removed successfully, false otherwise.
     */
    public boolean deleteBlockKeyDir(BlockKey blockKey)
    {
        File dir = new File(getBlockKeyDir(blockKey));
        if (dir.exists()) {
            for (File f : dir.listFiles())
                f.delete();
            dir.delete();

            if (!dir.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the path that corresponds to a blockkey
     *
     * @param blockKey The block key.
     * @return The full path to a blockkey and its components.
     */
    String getBlockKeyDir(BlockKey blockKey)
    {
        if (blockKey.getSerialNumber().isPresent()) {
            return String.format("%s/%d-%d-%d-%d",
                    getBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId(), blockKey.getSerialNumber().get());
        } else {
            return String.format("%s/%d-%d-%d",
                    getBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId());
        }
    }

    /**
     * Builds the staging path that corresponds to a blockkey
     *
     * @param blockKey The block key.
     * @return The full staging path to a blockkey and its components.
     */
    String getStagingBlockKeyDir(BlockKey blockKey)
    {
        if (blockKey.getSerialNumber().isPresent()) {
            return String.format("%s/%d-%d-%d-%d",
                    getStagingBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId(), blockKey.getSerialNumber().get());
        } else {
            return String.format("%s/%d-%d-%d",
                    getStagingBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId());
        }
    }

    /**
     * @return the base directory in which staging entries are stored, a sibling of the base directory
     */
    String getStagingBaseDir()
    {
        // For a base of "/data/x/graphics" this yields "/data/x/graphics/../staging", a "staging"
        // directory beside the base directory.
        return String.format("%s/../staging", getBaseDir());
    }
}

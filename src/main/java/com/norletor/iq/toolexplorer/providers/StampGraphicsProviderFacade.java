package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import com.norletor.toolsense.block.BlockKey;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class StampGraphicsProviderFacade {
	private static final String LOG_TAG = "StampGraphicsProviderFacade";
	private ContentResolver _cr;
	private ContentResolver _graphicCr;
	private boolean _usePerUserAuthority;
	/**
	 * Defaults for the staging-table poll. They can be changed through
	 * setWaitUntilGraphicBLOBTransferIsCompletedParams.
	 */
	private int _waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount = 5;
	private int _waitUntilGraphicBLOBTransferIsCompletedSleepMs = 1;
	
	/**
	 * Create a new StampGraphicsProviderFacade using the supplied
	 * content resolver. The StampGraphicsProviderFacade instance uses
	 * the supplied content resolver for both metadata and blob
	 * operations.
	 * @param contentResolver
	 */
    public StampGraphicsProviderFacade(ContentResolver contentResolver) {
    	this._cr = contentResolver;
    	// A single resolver serves both metadata and graphic content unless createForTest replaces
    	// it.
    	this._graphicCr = contentResolver;
    	this._usePerUserAuthority = true;
    }
    
    /**
     * Forwards the parameters to the StampGraphicsProviderFacade
     * constructor and overrides the initalized graphic content
     * resolver and usePerUserAuthority.
     * @param contentResolver
     * @param graphicContentResolver
     * @param usePerUserAuthority
     * @return
     */
    static StampGraphicsProviderFacade createForTest(ContentResolver contentResolver, ContentResolver graphicContentResolver, boolean usePerUserAuthority) {
		// Package-private, so only code in this package can split the two resolvers or turn off
		// the per-user authority.
		StampGraphicsProviderFacade spgf = new StampGraphicsProviderFacade(contentResolver);
		spgf._graphicCr = graphicContentResolver;
		spgf._usePerUserAuthority = usePerUserAuthority;
		return spgf;
    }
    
    /**
     * Setup the waitUntilGraphicBLOBTransferIsCompleted busy loop
     * paramters. 
     * @param maxRetryCount: Number of times to check the staging table before giving up.
     * @param sleepMs: How long to sleep the thread in milliseconds between checks.
     */
    public void setWaitUntilGraphicBLOBTransferIsCompletedParams(int maxRetryCount, int sleepMs) {
    	_waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount = maxRetryCount;
    	_waitUntilGraphicBLOBTransferIsCompletedSleepMs = sleepMs;
    }

    /**
     * Insert a graphic from a content:// or file:// URI.
     * @param blockKey
     * @param uri
     * @param executor
     * @return A tuple consisting of the block key content URI (or the URI inserted before a failure) and a CompletableFuture representing the timer task that waits on the BLOB transfer table.
     * @throws Exception
     */
	public Pair<Uri, CompletableFuture<Boolean>> insertGraphic(BlockKey blockKey, Uri uri, Executor executor) throws Exception {
		ContentValues values = new ContentValues();
		Contracts.populate(values, blockKey);
		
		Uri graphicPathUri = Contracts.makeGraphicPathUri(_usePerUserAuthority).build();
		
		CompletableFuture<Boolean> waitUntilGraphicBLOBTransferIsCompletedTimerTask = new CompletableFuture<Boolean>();
		
		Uri inserted = null;
		ParcelFileDescriptor fd = null;
		try {
			// Only a file URI on API 30 or later takes the descriptor path. Every other case
			// leaves fd null and falls through to the stream copy below.
			if (Build.VERSION.SDK_INT >= 30) {
				// On API 30 and later a file URI is handed to the provider as a file descriptor.
				if ("file".equals(uri.getScheme())) {
					fd = _graphicCr.openFileDescriptor(uri, "r");

					Bundle extras = new Bundle();
					extras.putParcelable("graphicFd", fd);

					// The provider receives the open descriptor in the extras during this call.
					// The finally block closes it only after insert returns.
					inserted = _cr.insert(graphicPathUri, values, extras);

					// No staging wait is enqueued for descriptor transfers.
					waitUntilGraphicBLOBTransferIsCompletedTimerTask.complete(true);
				}
			}

			// fd is still null here below API 30 or for a non-file scheme. On the descriptor path
			// insert has already run, so it must not run twice.
			if (fd == null) {
				// The metadata row is inserted first. Its returned URI is the target the content
				// is written to.
				inserted = _cr.insert(graphicPathUri, values);
				if (inserted != null) {
					// Writes go through _cr, while the source is read through _graphicCr. The two
					// differ only when built by createForTest.
					try (OutputStream graphicOutputStream = _cr.openOutputStream(inserted, "w")) {
						try (InputStream is = _graphicCr.openInputStream(uri)) {
							FileIOHelper.copy(is, graphicOutputStream);
						}
					}
					
					// The wait starts only after both streams are closed, so the staging check
					// never runs while the copy is still in progress.
					enqueueWaitUntilGraphicBLOBTransferIsCompleted(executor, blockKey, waitUntilGraphicBLOBTransferIsCompletedTimerTask);
				} else {
					// Nothing was inserted, so there is no staging entry to wait for. The future
					// still completes with true.
					waitUntilGraphicBLOBTransferIsCompletedTimerTask.complete(true);
				}
			}
			
			// On success the block key URI is returned instead of the inserted one.
			inserted = Contracts.makeBlockKeyPathUri(blockKey, _usePerUserAuthority).build();
		} catch (Exception e) {
			// The exception is swallowed. inserted then holds null or the metadata URI, depending
			// on how far the steps got.
			Log.d(LOG_TAG, String.format("insertGraphics exception: %s", e.getMessage()));
			waitUntilGraphicBLOBTransferIsCompletedTimerTask.complete(false);
		} finally {
			if (fd != null) {
				fd.close();
			}
		}
		
		return Pair.create(inserted, waitUntilGraphicBLOBTransferIsCompletedTimerTask);
	}
	
	/**
	 * Setup a thread to check completion of graphic BLOB data transfer from blob transfer table operations.
	 * This thread will complete the TimerTask with a true success value if the blob has been transfered,
	 * false otherwise.
	 * If the thread is interrupted, the TimerTask is cancelled.
	 * @param executor: runs the check; if null, the TimerTask is cancelled.
	 * @param blockKey
	 * @param timerTask
	 */
	private void enqueueWaitUntilGraphicBLOBTransferIsCompleted(Executor executor, BlockKey blockKey, CompletableFuture<Boolean> timerTask) {
		// Without an executor the future is cancelled. A caller's get() then throws
		// CancellationException rather than blocking.
		if (executor == null) {
			timerTask.cancel(true);
			return;
		}
		executor.execute(() -> {
			try {
				Boolean bSuccess = waitUntilGraphicBLOBTransferIsCompleted(blockKey, _waitUntilGraphicBLOBTransferIsCompletedMaxRetryCount, _waitUntilGraphicBLOBTransferIsCompletedSleepMs);
				timerTask.complete(bSuccess);
			} catch (InterruptedException e) {
				timerTask.cancel(true);
			}
		});
	}

    /**
     * Open a stream on an individual graphic
     * @param uri: URI for this graphic as returned by queryGraphic.
     * @return an input stream on the graphic content
     * @throws FileNotFoundException
     */
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
    	return _cr.openInputStream(uri);
    }
    
    /**
     * Open a stream on an individual graphic
     * @param graphicId: full content store id for this graphic
     * @return an input stream on the graphic content
     * @throws FileNotFoundException
     */
	public InputStream openInputStream(UUID graphicId) throws FileNotFoundException {
    	Uri uri = Contracts.makeGraphicPathUri(graphicId, _usePerUserAuthority).build();
    	return _cr.openInputStream(uri);
	}
	
	/**
	 * Get the content URI of a graphic that the app can view.
	 * @param graphicGloballyUniqueId
	 * @return
	 */
	public Uri getImageUri(UUID graphicGloballyUniqueId) {
    	return Contracts.makeGraphicPathUri(graphicGloballyUniqueId, _usePerUserAuthority).build();
    }

	/** Update a graphic
	 * @param blockKey
	 * @param uri content URI to the new graphic's content
	 * @param executor
	 * @throws Exception
	 */
    public CompletableFuture<Boolean> updateGraphic(BlockKey blockKey, Uri uri, Executor executor) throws Exception {
		CompletableFuture<Boolean> waitUntilGraphicBLOBTransferIsCompletedTimerTask = new CompletableFuture<Boolean>();

		Uri dstOsapps = Contracts.makeBlockKeyPathUri(blockKey, _usePerUserAuthority).build();
		// Unlike insertGraphic, exceptions from opening or copying propagate to the caller. The
		// wait is not enqueued when that happens.
		try (final OutputStream os = _cr.openOutputStream(dstOsapps, "w")) {
			try (final InputStream is = _graphicCr.openInputStream(uri)) {
				FileIOHelper.copy(is, os);
			}
		}
		enqueueWaitUntilGraphicBLOBTransferIsCompleted(executor, blockKey, waitUntilGraphicBLOBTransferIsCompletedTimerTask);

		return waitUntilGraphicBLOBTransferIsCompletedTimerTask;
    }

    /** Delete a graphic
     * @param goblGraphicId: full content store id for this graphic 
     * @return Number of rows effected
     */
	public int deleteGraphic(UUID goblGraphicId) {
		 Uri stampGraphicsUri = Contracts.makeGraphicsPathUri(_usePerUserAuthority).build();
		 // goblGraphicId must not be null, because toString() is called on it to build the
		 // argument.
		 final int numRows = _cr.delete(stampGraphicsUri, 
				 Contracts.GRAPHIC_DELETE_PARAMETERIZED_WHERE, 
				 new String[]{goblGraphicId.toString()});
		 return numRows;
	}

	/**
	 * Delete metadata for a stamp block. 
	 * @param key
     * @return Number of rows effected
	 */
	public int deleteBlock(BlockKey key) {
		 Uri blocksUri = Contracts.makeBlocksPathUri(_usePerUserAuthority).build();
		 return _cr.delete(blocksUri, 
				 Contracts.BLOCK_DELETE_PARAMETERIZED_WHERE,
				 Contracts.convertToStringArray(key));
	}

	/**
	 * Query all rows of metadata for the specified block
	 * @param blockKey
	 * @param allColumns If true, query all columns (including raw graphic dimensions). Otherwise query all columns except the graphic dimensions.
	 * @return
	 */
	public StampGraphicQueryCursor queryBlocks(BlockKey blockKey, boolean allColumns) {
        Uri blocksUri = Contracts.makeBlocksPathUri(_usePerUserAuthority).build();
		 
		// Query graphic metadata for this group (all graphics in this group)
		String[] selectionArgs = Contracts.convertToStringArray(blockKey);
		// If convertToStringArray returns null, the selection is dropped and every row in the
		// blocks table is returned.
		String selection = selectionArgs == null? null : Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION;
		String[] projection = allColumns ? Contracts.PROJECTION_ALL_COLUMNS : Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION;
		
		Cursor cursor = _cr.query(blocksUri, projection, selection, selectionArgs, null);
		// allColumns is passed on so the cursor matches the projection chosen above.
		return new StampGraphicQueryCursor(cursor, allColumns);
	}

	/**
	 * Query all rows of metadata for the specified graphic ID
	 * @param goblGraphicId: full content store id for a graphic or null to query all graphics in the table
	 * @param allColumns If true, query all columns (including raw graphic dimensions). Otherwise query all columns except the graphic dimensions.
	 * @return
	 */
	public StampGraphicQueryCursor queryGraphics(UUID goblGraphicId, boolean allColumns) {
		Uri stampGraphicsUri = Contracts.makeGraphicsPathUri(_usePerUserAuthority).build();
		// The goblGraphicId can be null. This method will then query all rows of the stamp graphics table.
		// Beware of memory being used in the cursor.
		String[] selectionArgs = goblGraphicId!=null ? new String[]{goblGraphicId.toString()} : null;
		String selection = selectionArgs == null? null : Contracts.GRAPHICS_QUERY_PARAMETERIZED_SELECTION;
		String[] projection = allColumns ? Contracts.PROJECTION_ALL_COLUMNS : Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION;

		Cursor cursor = _cr.query(stampGraphicsUri, projection, selection, selectionArgs, null);
		return new StampGraphicQueryCursor(cursor, allColumns);
	}
	
	/**
	 * Query all rows of metadata for the specified block if insert
	 * hasn't completed yet and it's still in the staging table.
	 * @param blockKey
	 * @return
	 */
	public StampGraphicQueryCursor queryStagingBlocks(BlockKey blockKey) {
        Uri stagingBlocksUri = Contracts.makeStagingBlocksPathUri(_usePerUserAuthority).build();
		 
		// Query graphic metadata for this group (all graphics in this group)
		String[] selectionArgs = Contracts.convertToStringArray(blockKey);
		String selection = selectionArgs == null? null : Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION;
		// Staging rows are always read without the graphic dimension columns, so the cursor below
		// is told false.
		String[] projection = Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION;
		
		Cursor cursor = _cr.query(stagingBlocksUri, projection, selection, selectionArgs, null);
		return new StampGraphicQueryCursor(cursor, false);
	}

	/**
	 * Block execution until the staging table entry for the block is removed.
	 * @param blockKey
	 * @param maxRetryCount: number of times to check the table
	 * @param sleepMs: delay between checks
	 * @return true if the entry was gone within the retries, false otherwise
	 * @throws InterruptedException: If the thread is interrupted
	 */
	private boolean waitUntilGraphicBLOBTransferIsCompleted(BlockKey blockKey, int maxRetryCount, int sleepMs) throws InterruptedException {
		// A maxRetryCount of zero or less returns false without querying. Each failed check also
		// sleeps, including the last one. With the defaults of 5 and 1 ms, that is at most five
		// queries and about 5 ms of sleep.
		while (maxRetryCount-- > 0) {
			// Only the row count is used. An empty staging result for this block key counts as a
			// completed transfer.
			StampGraphicQueryCursor stagingCursor = queryStagingBlocks(blockKey);
			int stagingCount = stagingCursor.getCount();
			stagingCursor.close();
			if (stagingCount == 0) {
				// No staging entry left: the transfer has completed.
				return true;
			}
			// Still staging; wait before checking again.
			Thread.sleep(sleepMs);
		}
		return false;
	}
}

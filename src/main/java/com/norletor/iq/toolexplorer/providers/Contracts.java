/*
 * Defines the URIs, column names, selection strings and bundle key for a content provider served
 * under two authorities, and turns that provider's incoming calls into typed requests. A static
 * UriMatcher is filled once when the class loads and maps path patterns to integer codes.
 * parseUri, the two parseInsertRequest forms, parseQueryRequest and parseWhereClause match the
 * incoming URI or selection text. They rebuild a BlockKey or UUID from path segments,
 * ContentValues or selectionArgs, then call the matching method of a caller-supplied handler,
 * falling back to its unsupported callback when the form is not recognised. The make*Uri builders,
 * convertToStringArray and populate work the other way, producing URIs, arguments and values in
 * the same field order the parsers read back.
 */
package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.norletor.toolsense.block.BlockKey;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/**
 * Two authorities share the same path names: the builders use the per-user authority when forApps
 * is true and the global one when it is false.
 */
public class Contracts {

    /**
     * Only the three logging paths are registered for this authority in URI_MATCHER, so block and
     * graphic URIs built on it resolve to NO_MATCH unless they are first rewritten with
     * replaceWithGlobalAuthorityInUri.
     */
    public static final String PER_USER_AUTHORITY =
            "com.norletor.iq.toolexplorer.stampgraphics";
    /**
     * Every block, graphic, staging and logging path is registered under this authority, and the
     * builders pick it when forApps is false.
     */
    public static final String GLOBAL_AUTHORITY =
            "com.norletor.iq.toolexplorer.stampgraphics.global";

    public static final String PATH_BLOCK = "block";
    /**
     * Expands to "block/#/#/#/#": four numeric segments follow "block", in the order vendor id,
     * tool product id, block id, serial number, and parseUri reads them back at indexes 1 to 4.
     * Locale.ROOT keeps the formatting independent of the device locale.
     */
    public static final String PATH_BLOCK_KEY =
            String.format(Locale.ROOT, "%s/#/#/#/#", PATH_BLOCK);
    public static final String PATH_BLOCKS = "blocks";
    public static final String PATH_GRAPHIC = "graphic";
    public static final String PATH_GRAPHIC_RESOURCE_UUID =
            String.format(Locale.ROOT, "%s/*", PATH_GRAPHIC);
    public static final String PATH_GRAPHICS = "graphics";
    public static final String PATH_STAGING = "staging";
    /**
     * Expands to "staging/block/#/#/#/#", six segments in all, so the key fields sit at indexes 2
     * to 5, one further right than in PATH_BLOCK_KEY.
     */
    public static final String PATH_STAGING_BLOCK_KEY =
            String.format(Locale.ROOT, "%s/%s/#/#/#/#", PATH_STAGING, PATH_BLOCK);
    public static final String PATH_STAGING_BLOCKS =
            String.format(Locale.ROOT, "%s/%s", PATH_STAGING, PATH_BLOCKS);

    /**
     * The three logging paths share one match code per authority; parseUri hands the handler the
     * segments after "logging", and the handler tells enable, disable and level apart from them.
     */
    public static final String PATH_LOGGING_ENABLE = "logging/enable";
    public static final String PATH_LOGGING_DISABLE = "logging/disable";
    /**
     * The trailing wildcard takes exactly one segment of any text, e.g. logging/level/x reaches
     * the handler as the segments level and x.
     */
    public static final String PATH_LOGGING_LEVEL = "logging/level/*";

    /**
     * Cursor column names; this order is used by both projection arrays and by the selection
     * strings below.
     */
    public static final String COL_VENDOR_ID = "vendorId";
    public static final String COL_TOOL_PRODUCT_ID = "toolProductId";
    public static final String COL_BLOCK_ID = "blockId";
    public static final String COL_SERIAL_NUMBER = "serialNumber";
    public static final String COL_RESOURCE_UUID = "resourceUuid";
    public static final String COL_GRAPHIC_DIMENSION_WIDTH = "graphicDimensionWidth";
    public static final String COL_GRAPHIC_DIMENSION_HEIGHT = "graphicDimensionHeight";

    /**
     * Keys that populate writes and parseToBlockKey reads in ContentValues; the text matches the
     * column names above.
     */
    public static final String CV_VENDOR_ID = "vendorId";
    public static final String CV_TOOL_PRODUCT_ID = "toolProductId";
    public static final String CV_BLOCK_ID = "blockId";
    public static final String CV_SERIAL_NUMBER = "serialNumber";

    /**
     * Bundle key under which the Bundle form of parseInsertRequest looks for the
     * ParcelFileDescriptor it passes to handleGraphicRequest.
     */
    public static final String BN_GRAPHIC_FD = "graphicFd";

    /**
     * Expands to "vendorId=? AND toolProductId=? AND blockId=? AND serialNumber=?". The parse
     * methods compare a caller's selection to this text with String.equals, so spacing, case and
     * column order must match exactly; the four selectionArgs then fill the placeholders in this
     * order.
     */
    public static final String BLOCKS_QUERY_PARAMETERIZED_SELECTION =
            String.format(Locale.ROOT, "%s=? AND %s=? AND %s=? AND %s=?",
                    COL_VENDOR_ID,
                    COL_TOOL_PRODUCT_ID,
                    COL_BLOCK_ID,
                    COL_SERIAL_NUMBER);

    /**
     * Has the same text as the blocks selection, so parseWhereClause treats a delete clause and a
     * query selection alike.
     */
    public static final String BLOCK_DELETE_PARAMETERIZED_WHERE =
            BLOCKS_QUERY_PARAMETERIZED_SELECTION;

    /**
     * Expands to "resourceUuid=?", with one argument holding the UUID in string form.
     */
    public static final String GRAPHICS_QUERY_PARAMETERIZED_SELECTION =
            String.format(Locale.ROOT, "%s=?", COL_RESOURCE_UUID);

    /**
     * Has the same text as GRAPHICS_QUERY_PARAMETERIZED_SELECTION.
     */
    public static final String GRAPHIC_DELETE_PARAMETERIZED_WHERE =
            String.format(Locale.ROOT, "%s=?", COL_RESOURCE_UUID);

    /**
     * Has the same text as the blocks selection; parseQueryRequest compares against it only for
     * the staging blocks path.
     */
    public static final String STAGING_BLOCKS_QUERY_PARAMETERIZED_SELECTION =
            String.format(Locale.ROOT, "%s=? AND %s=? AND %s=? AND %s=?",
                    COL_VENDOR_ID,
                    COL_TOOL_PRODUCT_ID,
                    COL_BLOCK_ID,
                    COL_SERIAL_NUMBER);

    private static final String TAG = "StampGraphicsProviderContracts";

    /**
     * A projection equal to exactly this array, in this order, makes the blocks and graphics
     * queries set includeGraphicDimentions to true. Arrays.equals compares element by element, so
     * a reordered or partial projection is treated as unsupported.
     */
    public static final String[] PROJECTION_ALL_COLUMNS =
            new String[]{
                    COL_VENDOR_ID,
                    COL_TOOL_PRODUCT_ID,
                    COL_BLOCK_ID,
                    COL_SERIAL_NUMBER,
                    COL_RESOURCE_UUID,
                    COL_GRAPHIC_DIMENSION_WIDTH,
                    COL_GRAPHIC_DIMENSION_HEIGHT,
            };

    /**
     * The same columns without width and height. It gives includeGraphicDimentions false for
     * blocks and graphics, and it is the only projection the staging blocks query accepts.
     */
    public static final String[] PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION =
            new String[]{
                    COL_VENDOR_ID,
                    COL_TOOL_PRODUCT_ID,
                    COL_BLOCK_ID,
                    COL_SERIAL_NUMBER,
                    COL_RESOURCE_UUID,
            };


    /**
     * Match codes that URI_MATCHER returns and the parse methods switch on; each value is
     * distinct, and the two logging codes are each reused for three paths.
     */
    public static final int URI_MATCH_PATH_BLOCK = 1;
    public static final int URI_MATCH_PATH_BLOCKS = 2;
    public static final int URI_MATCH_PATH_GRAPHIC = 3;
    public static final int URI_MATCH_PATH_GRAPHICS = 4;
    public static final int URI_MATCH_PATH_BLOCK_KEY = 5;
    public static final int URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID = 6;
    public static final int URI_MATCH_PATH_STAGING_BLOCK_KEY = 7;
    public static final int URI_MATCH_PATH_STAGING_BLOCKS = 8;
    /**
     * Code for the logging paths on the global authority; parseUri passes forApps false with it.
     */
    public static final int URI_MATCH_PATH_LOGGING = 9;
    /**
     * Code for the logging paths on the per-user authority; parseUri passes forApps true with it.
     */
    public static final int URI_MATCH_PER_USER_PATH_LOGGING = 10;

    /**
     * Returns NO_MATCH for any URI not registered below. The static block runs once at class load,
     * before any parse method can use the matcher.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In UriMatcher, "#" matches a segment of digits, "*" matches a segment of any text, and
        // the authority must match as well; the segment counts assumed in parseUri follow from
        // these patterns.
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCK, URI_MATCH_PATH_BLOCK);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCKS, URI_MATCH_PATH_BLOCKS);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHIC, URI_MATCH_PATH_GRAPHIC);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHICS, URI_MATCH_PATH_GRAPHICS);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCK_KEY, URI_MATCH_PATH_BLOCK_KEY);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHIC_RESOURCE_UUID,
                URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_STAGING_BLOCK_KEY, URI_MATCH_PATH_STAGING_BLOCK_KEY);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_STAGING_BLOCKS, URI_MATCH_PATH_STAGING_BLOCKS);

        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_ENABLE, URI_MATCH_PATH_LOGGING);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_DISABLE, URI_MATCH_PATH_LOGGING);
        URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_LEVEL, URI_MATCH_PATH_LOGGING);

        // Only logging is reachable on the per-user authority; these paths get their own code so
        // parseUri can tell which authority the call came through.
        URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_ENABLE, URI_MATCH_PER_USER_PATH_LOGGING);
        URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_DISABLE, URI_MATCH_PER_USER_PATH_LOGGING);
        URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_LEVEL, URI_MATCH_PER_USER_PATH_LOGGING);
    }

    /**
     * Handler for parsed paths from an URI.
     */
    public interface IParseUriHandler {
        /**
         * Called for unmatched URIs, and for matched URIs whose segments fail the count or UUID
         * checks in parseUri.
         */
        void handleNoSupportedPathFound(Uri uri);

        void handleBlockPath(Uri uri);

        void handleBlocksPath(Uri uri);

        /**
         * Called for the bare "graphic" path; the overload that takes a UUID handles
         * "graphic/<uuid>".
         */
        void handleGraphicPath(Uri uri);

        void handleGraphicsPath(Uri uri);

        /**
         * Receives the key parsed from "block/#/#/#/#"; its serial number is always present,
         * wrapped with Optional.of.
         */
        void handleBlockKeyPath(Uri uri, BlockKey blockKey);

        void handleGraphicPath(Uri uri, UUID resourceUuid);

        void handleStagingBlockKeyPath(Uri uri, BlockKey blockKey);

        void handleStagingBlocksPath(Uri uri);

        /**
         * forApps is true for the per-user authority, and pathSegments leaves out the leading
         * "logging" segment.
         */
        void handleLoggingPath(Uri uri, boolean forApps, List<String> pathSegments);
    }

    /**
     * Default implementation of a Handler for parsed paths from an URI that does nothing.
     */
    public static class ParseUriHandlerStub implements IParseUriHandler {
        /**
         * Each method of this stub does nothing, so a subclass overrides only the paths it serves
         * and the other calls, including unsupported ones, have no effect.
         */
        @Override
        public void handleNoSupportedPathFound(Uri uri) {
        }

        @Override
        public void handleBlockPath(Uri uri) {
        }

        @Override
        public void handleBlocksPath(Uri uri) {
        }

        @Override
        public void handleGraphicPath(Uri uri) {
        }

        @Override
        public void handleGraphicsPath(Uri uri) {
        }

        @Override
        public void handleBlockKeyPath(Uri uri, BlockKey blockKey) {
        }

        @Override
        public void handleGraphicPath(Uri uri, UUID resourceUuid) {
        }

        @Override
        public void handleStagingBlockKeyPath(Uri uri, BlockKey blockKey) {
        }

        @Override
        public void handleStagingBlocksPath(Uri uri) {
        }

        @Override
        public void handleLoggingPath(Uri uri, boolean forApps, List<String> pathSegments) {
        }
    }

    /**
     * Parses the URI and pass the parsed path to the appropriate handler method.
     * If iqboard doesn't support the uri for selection arguments, the
     * handleNoSupportedPathFound() method will be called.
     *
     * @param uri     - the URI to parse
     * @param handler - handler for parsed paths from the URI. See ParseUriHandlerStub for
     *                details on how to implement a valid handler that does nothing.
     */
    public static void parseUri(Uri uri, IParseUriHandler handler) {
        // Each case handles one code from URI_MATCHER and dispatches to the handler method for it;
        // matched URIs that fail a segment check go to handleNoSupportedPathFound like unmatched
        // ones.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_PATH_BLOCK:
                //block
                handler.handleBlockPath(uri);
                break;
            case URI_MATCH_PATH_BLOCKS:
                //blocks
                handler.handleBlocksPath(uri);
                break;

            case URI_MATCH_PATH_GRAPHIC:
                //graphic
                handler.handleGraphicPath(uri);
                break;

            case URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID: {
                //graphic/<uuid>
                //For safety, we'll check the length is correct before we assume that
                final List<String> paths = uri.getPathSegments();
                // The matcher already requires two segments here, so the count check is a guard.
                // The second segment must then parse with UUID.fromString, which throws
                // IllegalArgumentException on malformed text and sends the URI to
                // handleNoSupportedPathFound.
                if (paths.size() == 2) {
                    try {
                        final UUID resourcUuid = UUID.fromString(paths.get(1));

                        handler.handleGraphicPath(uri, resourcUuid);
                    } catch (IllegalArgumentException e) {
                        //don't recognize the uuid
                        handler.handleNoSupportedPathFound(uri);
                    }
                } else {
                    handler.handleNoSupportedPathFound(uri);
                }
                break;
            }

            case URI_MATCH_PATH_GRAPHICS:
                //graphics
                handler.handleGraphicsPath(uri);
                break;

            case URI_MATCH_PATH_BLOCK_KEY: {
                //block/#/#/#/#
                final List<String> paths = uri.getPathSegments();
                // Segment 0 is "block", and segments 1 to 4 become vendor id, tool product id,
                // block id and serial number, e.g. block/12/34/5/678 gives BlockKey(12, 34, 5,
                // Optional.of(678L)).
                if (paths.size() == 5) {
                    BlockKey blockKey = new BlockKey(
                            Integer.parseInt(paths.get(1)),
                            Integer.parseInt(paths.get(2)),
                            Integer.parseInt(paths.get(3)),
                            Optional.of(Long.parseLong(paths.get(4))));
                    handler.handleBlockKeyPath(uri, blockKey);

                } else {
                    handler.handleNoSupportedPathFound(uri);
                }
            }
            break;
            case URI_MATCH_PATH_STAGING_BLOCK_KEY: {
                final List<String> paths = uri.getPathSegments();
                // Segments 0 and 1 are "staging" and "block", so the key starts at index 2;
                // staging/block/12/34/5/678 yields the same key as block/12/34/5/678.
                if (paths.size() == 6) {
                    BlockKey blockKey = new BlockKey(
                            Integer.parseInt(paths.get(2)),
                            Integer.parseInt(paths.get(3)),
                            Integer.parseInt(paths.get(4)),
                            Optional.of(Long.parseLong(paths.get(5))));
                    handler.handleStagingBlockKeyPath(uri, blockKey);
                } else {
                    handler.handleNoSupportedPathFound(uri);
                }
            }
            break;
            // The staging blocks path carries no arguments in the path, so only the URI is passed
            // on.
            case URI_MATCH_PATH_STAGING_BLOCKS: {
                handler.handleStagingBlocksPath(uri);
            }
            break;
            case URI_MATCH_PER_USER_PATH_LOGGING: {
                final List<String> paths = uri.getPathSegments();

                // subList(1, size) drops the leading "logging" segment, e.g. logging/enable gives
                // ["enable"] and logging/level/x gives ["level", "x"]; the result is a view over
                // the list returned by getPathSegments.
                handler.handleLoggingPath(uri, true, paths.subList(1, paths.size()));
            }
            break;

            case URI_MATCH_PATH_LOGGING: {
                final List<String> paths = uri.getPathSegments();

                // Same as the per-user case, but with forApps false, since this code comes only
                // from the global authority.
                handler.handleLoggingPath(uri, false, paths.subList(1, paths.size()));
            }
            break;

            // Reached only for NO_MATCH, since every registered code has its own case above.
            default:
                handler.handleNoSupportedPathFound(uri);
                break;
        }
    }

    /**
     * Handler for parsed values from common Insert request signature
     */
    public interface IInsertRequestHandler {
        /**
         * parseInsertRequest passes the returned Uri back unchanged; the stub returns null.
         */
        Uri handleUnsupportedRequest(Uri uri, ContentValues initialValues);

        /**
         * Called only for the "graphic" path, and only when all four key values are present in the
         * ContentValues and can be converted.
         */
        Uri handleGraphicRequest(BlockKey blockKey);
    }

    /**
     * Default implementation of a Handler for parsed values from common Insert request signature.
     */
    public static class InsertRequestHandlerStub implements IInsertRequestHandler {
        @Override
        public Uri handleUnsupportedRequest(Uri uri, ContentValues contentValues) {
            return null;
        }

        @Override
        public Uri handleGraphicRequest(BlockKey blockKey) {
            return null;
        }
    }

    /**
     * Parses the insertion request and pass the parsed block key to the appropriate handler method.
     * If iqboard doesn't support the insert request, the handleUnsupportedRequest() method will be
     * called.
     *
     * @param uri           - the URI insertion request to parse
     * @param initialValues - the values to be inserted
     * @return Uri - the result of the handler method that was called
     */
    public static Uri parseInsertRequest(
            Uri uri,
            ContentValues initialValues,
            IInsertRequestHandler handler) {
        // Only "graphic" on the global authority counts as an insert target. Its case has no
        // break, so when parseToBlockKey returns null, control falls through to default and on to
        // handleUnsupportedRequest.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_PATH_GRAPHIC: {
                BlockKey blockKey = parseToBlockKey(initialValues);
                if (blockKey != null)
                    return handler.handleGraphicRequest(blockKey);
            }
            default:
                break;
        }
        return handler.handleUnsupportedRequest(uri, initialValues);
    }

    /**
     * Handler for parsed values from common Insert request signature with Bundle
     */
    public interface IInsertWithBundleRequestHandler {
        Uri handleUnsupportedRequest(Uri uri, ContentValues initialValues, Bundle bundle);

        Uri handleGraphicRequest(BlockKey blockKey, ParcelFileDescriptor fileDescriptor);
    }

    /**
     * Default implementation of a Handler for parsed values from common Insert request with Bundle
     * signature.
     */
    public static class InsertWithBundleRequestHandlerStub implements IInsertWithBundleRequestHandler {
        @Override
        public Uri handleUnsupportedRequest(Uri uri, ContentValues contentValues, Bundle bundle) {
            return null;
        }

        @Override
        public Uri handleGraphicRequest(BlockKey blockKey, ParcelFileDescriptor fileDescriptor) {
            return null;
        }
    }

    /**
     * Parses the insertion request and pass the parsed block key to the appropriate handler method.
     * If iqboard doesn't support the insert request, the handleUnsupportedRequest() method will
     * be called.
     *
     * @param uri           - the URI insertion request to parse
     * @param initialValues - the values to be inserted
     * @return Uri - the result of the handler method that was called
     */
    public static Uri parseInsertRequest(
            Uri uri,
            ContentValues initialValues,
            Bundle bundle,
            IInsertWithBundleRequestHandler handler) {
        // Follows the same fall-through pattern as the ContentValues form, with three more
        // requirements: a non-null bundle, the BN_GRAPHIC_FD key inside it, and a non-null
        // descriptor. Failing any of them calls handleUnsupportedRequest with the original bundle.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_PATH_GRAPHIC: {
                BlockKey blockKey = parseToBlockKey(initialValues);
                if (blockKey != null
                        && bundle != null
                        && bundle.containsKey(BN_GRAPHIC_FD)) {
                    ParcelFileDescriptor fd;
                    // From API 33 (TIRAMISU) the typed getParcelable overload is used; older
                    // releases offer only the untyped one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fd = bundle.getParcelable(BN_GRAPHIC_FD, ParcelFileDescriptor.class);
                    } else {
                        fd = bundle.getParcelable(BN_GRAPHIC_FD);
                    }
                    if (fd != null)
                        return handler.handleGraphicRequest(blockKey, fd);
                }
            }
            default:
                break;
        }
        return handler.handleUnsupportedRequest(uri, initialValues, bundle);
    }

    /**
     * Handler for parsed values from common Query request signature
     */
    public interface IQueryHandler {
        Cursor handleUnsupportedQuery(Uri uri, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder);

        /**
         * blockKey is null when the query had no selection or fewer than four arguments;
         * includeGraphicDimentions tells which of the two accepted projections was asked for.
         */
        Cursor handleQueryBlocks(BlockKey blockKey, boolean includeGraphicDimentions);

        /**
         * resourceUuid is null when the query had no selection or no arguments.
         */
        Cursor handleQueryGraphics(UUID resourceUuid,
                                   boolean includeGraphicDimentions);

        Cursor handleQueryStagingBlocks(BlockKey blockKey);
    }

    /**
     * Default implementation of a Handler for parsed values from common Query request signature.
     */
    public static class QueryHandlerStub implements IQueryHandler {
        @Override
        public Cursor handleUnsupportedQuery(
                Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Cursor handleQueryBlocks(BlockKey blockKey, boolean includeGraphicDimentions) {
            return null;
        }

        @Override
        public Cursor handleQueryGraphics(UUID resourceUuid,
                                          boolean includeGraphicDimentions) {
            return null;
        }

        @Override
        public Cursor handleQueryStagingBlocks(BlockKey blockKey) {
            return null;
        }
    }

    /**
     * Parses the query request and pass the parsed block key to the appropriate handler method.
     * If iqboard doesn't support the query request, the handleUnsupportedQuery() method will
     * be called.
     *
     * @param uri           - the URI query to parse
     * @param projection    - the columns requested
     * @param selection     - the actual query
     * @param selectionArgs - the actual query parameters
     * @param sortOrder     - the order for results return
     * @return Cursor - the result of the handler method that was called
     */
    public static Cursor parseQueryRequest(Uri uri, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder,
                                           IQueryHandler handler) {
        // Each supported case either returns a handler result or breaks. Every break, and the
        // default, ends at handleUnsupportedQuery with the caller's arguments unchanged; sortOrder
        // reaches only that callback.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_PATH_BLOCKS: {
                if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS)
                        || Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {
                    final boolean includeGraphicDimentions =
                            Arrays.equals(projection, PROJECTION_ALL_COLUMNS);
                    // A null selection, or fewer than four selectionArgs, passes a null key. With
                    // a matching selection the four arguments are parsed in column order, e.g.
                    // {"12","34","5","678"} gives BlockKey(12, 34, 5, Optional.of(678L)). Any
                    // other selection text, or arguments that are not numbers, fall out to
                    // handleUnsupportedQuery.
                    if (selection == null || selectionArgs.length < 4) {
                        return handler.handleQueryBlocks(null, includeGraphicDimentions);
                    } else {
                        if (selection.equals(BLOCKS_QUERY_PARAMETERIZED_SELECTION)) {
                            try {
                                return handler.handleQueryBlocks(
                                        convertToBlockKey(selectionArgs[0],
                                                selectionArgs[1],
                                                selectionArgs[2],
                                                selectionArgs[3]),
                                        includeGraphicDimentions);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
            break;
            case URI_MATCH_PATH_GRAPHICS: {
                if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS)
                        || Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {
                    final boolean includeGraphicDimentions =
                            Arrays.equals(projection, PROJECTION_ALL_COLUMNS);
                    // One argument is enough here. It must parse with UUID.fromString; otherwise
                    // the IllegalArgumentException is swallowed and the query goes to
                    // handleUnsupportedQuery.
                    if (selection == null || selectionArgs.length < 1) {
                        return handler.handleQueryGraphics(null, includeGraphicDimentions);
                    } else {
                        if (selection.equals(GRAPHICS_QUERY_PARAMETERIZED_SELECTION)) {
                            try {
                                return handler.handleQueryGraphics(
                                        UUID.fromString(selectionArgs[0]), includeGraphicDimentions);
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    }
                }
            }
            break;
            case URI_MATCH_PATH_STAGING_BLOCKS: {
                // Staging blocks accept only the projection without graphic dimensions, so
                // PROJECTION_ALL_COLUMNS goes to handleUnsupportedQuery for this path.
                if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {
                    if (selection == null || selectionArgs.length < 4) {
                        return handler.handleQueryStagingBlocks(null);
                    } else {
                        if (selection.equals(STAGING_BLOCKS_QUERY_PARAMETERIZED_SELECTION)) {
                            try {
                                return handler.handleQueryStagingBlocks(
                                        convertToBlockKey(selectionArgs[0],
                                                selectionArgs[1],
                                                selectionArgs[2],
                                                selectionArgs[3]));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
        return handler.handleUnsupportedQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Handler for parsed values from common where clause.
     */
    public interface IWhereClauseHandler {
        /**
         * Receives the caller's selection and arguments unchanged when neither known clause form
         * is recognised or its arguments fail to parse.
         */
        void handleUnsupportedClause(String selection, String[] selectionArgs);

        void handleBlockKey(BlockKey blockKey);

        void handleResourceUuid(UUID resourceUuid);
    }

    /**
     * Parses the where clause and pass the parsed block key to the appropriate handler method.
     * If iqboard doesn't support the where clause, the handleUnsupportedClause() method will
     * be called.
     *
     * @param selection     - the actual query
     * @param selectionArgs - the actual query parameters
     */
    public static void parseWhereClause(String selection, String[] selectionArgs,
                                        IWhereClauseHandler handler) {
        // BLOCK_DELETE_PARAMETERIZED_WHERE has the same text as the query selection, so delete and
        // query clauses take this branch alike.
        if (selection.equals(BLOCKS_QUERY_PARAMETERIZED_SELECTION)
                || selection.equals(BLOCK_DELETE_PARAMETERIZED_WHERE)) {
            // A null or short selectionArgs array, or an argument that is not a number, skips the
            // early return and ends at handleUnsupportedClause; this method never passes a null
            // key.
            if (selectionArgs != null && selectionArgs.length >= 4) {
                try {
                    handler.handleBlockKey(convertToBlockKey(selectionArgs[0],
                            selectionArgs[1],
                            selectionArgs[2],
                            selectionArgs[3]));
                    //we could parse the where clause sucessfully
                    return;
                } catch (NumberFormatException ignored) {
                }
            }

        } else if (selection.equals(GRAPHICS_QUERY_PARAMETERIZED_SELECTION)
                || selection.equals(GRAPHIC_DELETE_PARAMETERIZED_WHERE)) {
            // Only the first argument is read, and a malformed UUID string falls through to
            // handleUnsupportedClause.
            if (selectionArgs != null && selectionArgs.length >= 1) {
                try {
                    final UUID resourceUuid = UUID.fromString(selectionArgs[0]);

                    handler.handleResourceUuid(resourceUuid);
                    //we could parse the where clause sucessfully
                    return;
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // Reached for any other selection text, and for every parse failure in the branches above.
        handler.handleUnsupportedClause(selection, selectionArgs);
    }

    /**
     * Replace a Uri's authority portition using the global stamp/graphics authority.
     *
     * @param baseUri a Uri to base with change & return with global authority
     * @return Uri which is a copy of given uri, but with the global stamp/graphics authority
     */
    public static Uri replaceWithGlobalAuthorityInUri(Uri baseUri) {
        // Copies the scheme, encoded path, query and fragment into a new builder with
        // GLOBAL_AUTHORITY, e.g. a per-user .../graphic/x becomes the same path on the global
        // authority. Encoded forms are copied, so escapes stay as they were, and query and
        // fragment are set only when present.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(baseUri.getScheme())
                .authority(Contracts.GLOBAL_AUTHORITY)
                .encodedPath(baseUri.getEncodedPath());
        if (baseUri.getEncodedQuery() != null) {
            uriBuilder.encodedQuery(baseUri.getEncodedQuery());
        }
        if (baseUri.getEncodedFragment() != null) {
            uriBuilder.encodedFragment(baseUri.getEncodedFragment());
        }
        return uriBuilder.build();
    }

    /**
     * Replace a Uri's authority portition using the per-user stamp/graphics authority.
     *
     * @param baseUri a Uri to base with change & return with per-user authority
     * @return Uri which is a copy of given uri, but with the per-user stamp/graphics authority
     */
    public static Uri replaceWithPerUserAuthorityInUri(Uri baseUri) {
        // Mirror of the global version: path, query and fragment are kept, and the whole
        // authority, including any port or user info in it, is replaced.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(baseUri.getScheme())
                .authority(Contracts.PER_USER_AUTHORITY)
                .encodedPath(baseUri.getEncodedPath());
        if (baseUri.getEncodedQuery() != null) {
            uriBuilder.encodedQuery(baseUri.getEncodedQuery());
        }
        if (baseUri.getEncodedFragment() != null) {
            uriBuilder.encodedFragment(baseUri.getEncodedFragment());
        }
        return uriBuilder.build();
    }

    /**
     * Appends the four key fields as decimal path segments in the order PATH_BLOCK_KEY expects,
     * writing an empty serial number as -1, e.g. BlockKey(12, 34, 5, empty) adds 12/34/5/-1.
     * Returns the same builder for chaining.
     */
    private static Uri.Builder convertToPathSegments(Uri.Builder uriBuilder, BlockKey blockKey) {
        uriBuilder.appendPath(String.format(Locale.ROOT, "%d", blockKey.getVendorId()))
                .appendPath(String.format(Locale.ROOT, "%d", blockKey.getToolProductId()))
                .appendPath(String.format(Locale.ROOT, "%d", blockKey.getBlockId()))
                .appendPath(String.format(Locale.ROOT, "%d", blockKey.getSerialNumber().orElse(-1L)));
        return uriBuilder;
    }

    /**
     * Builds selectionArgs in the column order of BLOCKS_QUERY_PARAMETERIZED_SELECTION, with an
     * empty serial number written as "-1"; a null key gives a null array.
     */
    static String[] convertToStringArray(BlockKey blockKey) {
        if (blockKey == null)
            return null;
        return new String[]{String.format(Locale.ROOT, "%d", blockKey.getVendorId()),
                String.format(Locale.ROOT, "%d", blockKey.getToolProductId()),
                String.format(Locale.ROOT, "%d", blockKey.getBlockId()),
                String.format(Locale.ROOT, "%d", blockKey.getSerialNumber().orElse(-1L))};
    }

    /**
     * Inverse of convertToStringArray. Non-numeric or out-of-range strings throw
     * NumberFormatException, which parseQueryRequest and parseWhereClause catch. The serial number
     * is always wrapped with Optional.of, so "-1" comes back as Optional.of(-1L), not empty.
     */
    static BlockKey convertToBlockKey(String vendorId,
                                      String toolProductId,
                                      String blockId,
                                      String serialNumber) {
        return new BlockKey(Integer.parseInt(vendorId),
                Integer.parseInt(toolProductId),
                Integer.parseInt(blockId),
                Optional.of(Long.parseLong(serialNumber)));
    }

    /**
     * Writes the four key fields under the CV_ keys, storing an empty serial number as -1L;
     * parseToBlockKey reads them back.
     */
    static void populate(ContentValues contentValues, BlockKey blockKey) {
        contentValues.put(CV_VENDOR_ID,
                blockKey.getVendorId());
        contentValues.put(CV_TOOL_PRODUCT_ID,
                blockKey.getToolProductId());
        contentValues.put(CV_BLOCK_ID,
                blockKey.getBlockId());
        contentValues.put(CV_SERIAL_NUMBER,
                blockKey.getSerialNumber().orElse(-1L));
    }

    /**
     * All four keys must be present. getAsInteger and getAsLong return null when a value cannot be
     * converted, and any null makes the whole result null, which both insert parsers treat as
     * unsupported.
     */
    static BlockKey parseToBlockKey(ContentValues initialValues) {
        if (initialValues.containsKey(CV_VENDOR_ID)
                && initialValues.containsKey(CV_TOOL_PRODUCT_ID)
                && initialValues.containsKey(CV_BLOCK_ID)
                && initialValues.containsKey(CV_SERIAL_NUMBER)) {
            final Integer vendorId = initialValues.getAsInteger(CV_VENDOR_ID);
            final Integer toolProductId = initialValues.getAsInteger(CV_TOOL_PRODUCT_ID);
            final Integer blockId = initialValues.getAsInteger(CV_BLOCK_ID);
            final Long serialNumber = initialValues.getAsLong(CV_SERIAL_NUMBER);
            if (vendorId != null
                    && toolProductId != null
                    && blockId != null
                    && serialNumber != null) {
                return new BlockKey(vendorId,
                        toolProductId,
                        blockId,
                        Optional.of(serialNumber));
            }
        }
        return null;
    }

    static Uri.Builder makeGraphicPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_GRAPHIC);
        return uriBuilder;
    }

    /**
     * Appends the UUID's canonical string as one more segment, which matches
     * PATH_GRAPHIC_RESOURCE_UUID on the global authority. appendEncodedPath adds the text as is; a
     * UUID string holds only hex digits and hyphens, so it needs no escaping.
     */
    static Uri.Builder makeGraphicPathUri(UUID resourceUuid, boolean forApps) {
        Uri.Builder uriBuilder = makeGraphicPathUri(forApps);
        uriBuilder.appendEncodedPath(resourceUuid.toString());
        return uriBuilder;
    }

    /**
     * Sets only the scheme and authority, so callers append the path themselves.
     */
    public static Uri.Builder makeEmptyPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY);
        return uriBuilder;
    }

    static Uri.Builder makeBlockPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_BLOCK);
        return uriBuilder;
    }

    /**
     * encodedPath sets "staging" and appendPath adds "block", giving staging/block, to which
     * makeStagingBlockKeyPathUri appends the four key segments.
     */
    static Uri.Builder makeStagingBlockPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_STAGING)
                .appendPath(Contracts.PATH_BLOCK);
        return uriBuilder;
    }

    /**
     * Gives block/<vendor>/<product>/<block>/<serial>, the form parseUri turns back into a
     * BlockKey through URI_MATCH_PATH_BLOCK_KEY.
     */
    static public Uri.Builder makeBlockKeyPathUri(BlockKey blockKey, boolean forApps) {
        return convertToPathSegments(makeBlockPathUri(forApps), blockKey);
    }

    /**
     * Gives staging/block followed by the four key segments, six segments in all, as
     * URI_MATCH_PATH_STAGING_BLOCK_KEY expects.
     */
    static public Uri.Builder makeStagingBlockKeyPathUri(BlockKey blockKey, boolean forApps) {
        return convertToPathSegments(makeStagingBlockPathUri(forApps), blockKey);
    }

    /**
     * Gives staging/blocks, the path that parseQueryRequest handles as the staging blocks query.
     */
    static public Uri.Builder makeStagingBlocksPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_STAGING)
                .appendPath(Contracts.PATH_BLOCKS);
        return uriBuilder;
    }

    /**
     * Gives the blocks path that parseQueryRequest handles with the blocks selection and
     * projections.
     */
    static Uri.Builder makeBlocksPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_BLOCKS);
        return uriBuilder;
    }

    /**
     * Gives the graphics path that parseQueryRequest handles with the resourceUuid selection.
     */
    static Uri.Builder makeGraphicsPathUri(boolean forApps) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(forApps ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
                .encodedPath(Contracts.PATH_GRAPHICS);
        return uriBuilder;
    }
}

package com.norletor.settingsprovider.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for settings providers.
 */
public abstract class BuiltinSMARTSettingProvider extends ContentProvider implements SMARTSettingProvider {
    /**
     * If set, we print verbose debug log
     */
	private static final boolean DEBUG = false;
    /**
     * Default table / category id, that is applications.
     */
	public static final String CATEGORY_ID_APPLICATION = "application";
    /**
     * Personalisation section
     */
    public static final String CATEGORY_ID_PERSONALISATION = "personalisation";
    /**
     * Network and internets
     */
    public static final String CATEGORY_ID_NETWORK = "network";
    /**
     * System settings
     */
    public static final String CATEGORY_ID_SYSTEM = "system";
	public static final String CATEGORY_ID_DEFAULT = CATEGORY_ID_APPLICATION;
	public static final int DEFAULT_PROVIDER_PRIORITY_IN_CATEGORY = 1000;
	private static final String TAG = "SMARTSettingProv";
    /**
     * Matches everything
     */
	private static final String WILDCARD_SECTION_ID = "*";
    /**
     * Matches everything
     */
	private static final String WILDCARD_FIELD_ID = "*";
    /**
     * Endpoint to find provider info
     */
	private static final int ID_PROVIDER_INFO = 1;
    /**
     * List of all fields
     */
	private static final int ID_SETTINGS = 2;
    /**
     * Single field
     */
	private static final int ID_SETTING = 3;
    /**
     * Options for a single field
     */
	private static final int ID_SETTING_OPTIONS = 4;
    /**
     * List of sections
     */
	private static final int ID_NESTED_SETTINGS = 5;
    /**
     * Single field from a section
     */
	private static final int ID_NESTED_SETTING = 6;
    /**
     * Options for a field that's in a section
     */
	private static final int ID_NESTED_SETTING_OPTIONS = 7;
    /**
     * Validate field value.  Applications can cancel change if they wish.
     */
	private static final int ID_FIELD_VALIDATION = 8;
	/**
	 * Validate field value for field that's in nested section
	 */
	private static final int ID_FIELD_VALIDATION_NESTED = 9;
	
	/**
	 * Default projection when the caller passes none. "value" is not included, so a caller must
	 * name it in the projection to receive the field's current value.
	 */
	private static final String[] DEFAULT_SETTINGS_COLUMN = {
		"id", 
		"type", 
		"name", 
		"category",
		"flags",
		"displayType",
		"iconDrawable", 
		"summary",
		"lockdownBehavior",
		"header",
		"footer"
	};
	private Uri baseUri;
    /**
     * Retrievers used to build a cursor once settings list is requested. 
     */
	Map<String, FieldValueRetriever> fieldRetrievers = new HashMap<String, BuiltinSMARTSettingProvider.FieldValueRetriever>();
    /**
     * Matcher use for internal URI matching.
     */
	protected final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Fields owned by this provider
     */
	final Map<String, FieldInfoResource> providerFields = new LinkedHashMap<String, FieldInfoResource>();
    /**
     * Nested sections
     */
    private final Map<String, NestedSettingProvider> nestedSections = new LinkedHashMap<String, BuiltinSMARTSettingProvider.NestedSettingProvider>();
	

	protected void initRetrievers() {
		fieldRetrievers.put("id", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getID();
			}
		});
		fieldRetrievers.put("type", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getType();
			}
		});
		fieldRetrievers.put("name", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getName();
			}
		});
		fieldRetrievers.put("category", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getCategory();
			}
		});
		fieldRetrievers.put("flags", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getFlags();
			}
		});
		fieldRetrievers.put("displayType", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getDisplayType();
			}
		});
		fieldRetrievers.put("iconDrawable", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getIconResource();
			}
		});
		fieldRetrievers.put("summary", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getSummary();
			}
		});
		fieldRetrievers.put("header", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getHeader();
			}
		});
		fieldRetrievers.put("footer", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				return field.getFooter();
			}
		});
        fieldRetrievers.put("lockdownBehavior", new FieldValueRetriever() {

            @Override
            public Object getValue(String sectionID, FieldInfoResource field) {
                // Sent as an integer, since cursor cells carry only numbers, strings and blobs.
                return field.getLockdownBehavior().toInteger();
            }
        });
		fieldRetrievers.put("value", new FieldValueRetriever() {
			
			@Override
			public Object getValue(String sectionID, FieldInfoResource field) {
				// Nested field values are stored under "section:field", and top-level fields under
				// their bare ID.
				String key = getFullFieldID(sectionID, field.getID());
				Object value = getFieldValue(key);
				// A null from getFieldValue, meaning the key is unknown or unset, falls back to
				// the field's declared default.
				return (value == null) ? field.getDefaultValue() : value;
			}
		});
	}
	
	/**
	 * Determine provider info. Required in order to obtain provider authority.
	 * Cases when provider info is not obvious:
	 *  - multiple content providers are present in the same app bundle 
	 *  - bundle was initially build for 1 package with multiple providers, 
	 *    and later loaded unmodified by another package
	 * 
	 * @return Provider info or null if not found.
	 */
	protected ProviderInfo getProviderInfo() {
		// The component is looked up in this app's package under the concrete subclass's canonical
		// name, so that name must match the provider's manifest entry. This is how one bundle
		// holding several providers finds its own authority.
		String providerName = getClass().getCanonicalName();
		
		ComponentName componentName = new ComponentName(getContext().getPackageName(), providerName);
		try {
			PackageManager pm = getContext().getPackageManager();
			return pm.getProviderInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Unable to get provider info: " + providerName);
			return null;
		}
	}
    /**
     * Intializes provider base uri data based on the authority
     * @return true if the base uri was initialized
     */
	protected boolean initBaseUri() {
		ProviderInfo info = getProviderInfo();
		if( info == null ) {
			return false;
		}
		return initBaseUriWithAuthority(info.authority);
	}

    /**
     * Initializes provider base uri from base authority.
     * @param authority
     * @return true if parsing succeeds
     */
	protected final boolean initBaseUriWithAuthority(String authority) {
		try {
			this.baseUri = Uri.parse("content://" + authority);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

    /**
     * @return authority for the internal base content uri
     */
	protected String getBaseAuthority() {
		return (baseUri == null) ? null : baseUri.getAuthority();
	}
	
    /**
     * @return base uri for internal content provider calls
     */
	public final Uri getBaseUri() {
		return baseUri;
	}

	
	@Override
	public boolean onCreate() {
		// Without an authority nothing is registered in the matcher, so every query and update
		// falls through as unmatched. baseUri stays null, so notifications are skipped.
		if( !initBaseUri() ) {
			Log.e(TAG, "Failed to init base URI for settings provider");
			return false;
		}
        // Retrievers must exist before the first query. A subclass overriding initRetrievers must
        // keep every column named in DEFAULT_SETTINGS_COLUMN.
        initRetrievers();
        Log.d(TAG, "Base Authority: " + getBaseAuthority());

        addMatcher(SettingsProviderContract.providerInfoEndpoint(baseUri), ID_PROVIDER_INFO);
        addMatcher(SettingsProviderContract.settingListUri(baseUri), ID_SETTINGS);
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseUri, null, WILDCARD_FIELD_ID), ID_SETTING_OPTIONS);
        addMatcher(SettingsProviderContract.fieldUri(baseUri, null, WILDCARD_FIELD_ID), ID_SETTING);
        addMatcher(SettingsProviderContract.settingListUri(baseUri, WILDCARD_SECTION_ID), ID_NESTED_SETTINGS);
        addMatcher(SettingsProviderContract.fieldOptionsUri(baseUri, WILDCARD_SECTION_ID, WILDCARD_FIELD_ID), ID_NESTED_SETTING_OPTIONS);
        addMatcher(SettingsProviderContract.fieldUri(baseUri, WILDCARD_SECTION_ID, WILDCARD_FIELD_ID), ID_NESTED_SETTING);
        addMatcher(SettingsProviderContract.validationUri(baseUri, null), ID_FIELD_VALIDATION);
        addMatcher(SettingsProviderContract.validationUri(baseUri, WILDCARD_SECTION_ID), ID_FIELD_VALIDATION_NESTED);
        return true;
	}

    private void addMatcher(Uri uri, int id) {
        String path = matcherPath(uri);
        matcher.addURI(getBaseAuthority(), path, id);
    }
    /**
     * Make sure leading / is removed
     * @param uri
     * @return path for the uri
     */
    private String matcherPath(Uri uri) {
        String path = uri.getPath();
        // Matcher paths are relative to the authority, so "/a/b" is registered as "a/b".
        if( path.length() > 0 && path.startsWith("/") ) {
            path = path.substring(1);
        }
        return path;
    }
    /**
     * Check if URI maches cached patterns
     * @param uri Uri to check. 
     * @return true if provided uri is a data request, otherwise returns false
     */
	protected boolean isSettingProviderURI(Uri uri) {
		// Every endpoint ID is positive and UriMatcher.NO_MATCH is -1, so any registered pattern
		// counts as a provider URI. New IDs must stay above zero.
		return matcher.match(uri) > 0;
	}
    /**
     * Returns last segment at the specified position. 
     * 
     * @param n Segments at the back we ask for. n=1 returns the last segment.
     * @return segment from uri.
     */
	public static String getNthLastSegment(Uri uri, int n) {
		List<String> parts = uri.getPathSegments();
		
		// n counts from the end: for segments [a, b, c], n=1 gives c and n=3 gives a. An n larger
		// than the segment count returns null, and n must be at least 1.
		if( n > parts.size() ) return null;
		
		return parts.get(parts.size() - n);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        int matchingID = matcher.match(uri);

        Cursor result = null;
		switch( matchingID ) {
		case UriMatcher.NO_MATCH:
			break;
		case ID_SETTINGS:
            result = buildSettingsList(null, providerFields.values(), projection);
			break;
		case ID_NESTED_SETTINGS:
			// In a nested list URI the section ID is the second-to-last segment. Nested field and
			// options URIs read it from positions 3 and 4.
			String secID  = getNthLastSegment(uri, 2);
            Log.d(TAG, "Query nested settings: " + secID);
            result = buildSettingsList(secID, projection);
			break;
		case ID_NESTED_SETTING_OPTIONS:
			result = buildFieldOptions(getNthLastSegment(uri, 4), getNthLastSegment(uri, 2));
			break;
		case ID_SETTING_OPTIONS:
			result = buildFieldOptions(null, getNthLastSegment(uri, 2));
			break;
		case ID_SETTING:
			result = buildSettingCursor(null, uri, projection, selection, selectionArgs, sortOrder);
			break;
		case ID_NESTED_SETTING:
			result = buildSettingCursor(getNthLastSegment(uri, 3), uri, projection, selection, selectionArgs, sortOrder);
			break;
		case ID_FIELD_VALIDATION:
			// Top-level validation takes the field key from selection, not from the URI.
			return validateField(null, selection, selectionArgs);
        case ID_PROVIDER_INFO:
            return buildIdentifierInfo();
		case ID_FIELD_VALIDATION_NESTED:
			// For nested validation the last path segment is passed as the section. As at the top
			// level, the field key comes from selection and the proposed value from
			// selectionArgs[0].
			String fieldID = uri.getLastPathSegment();
			return validateField(fieldID, selection, selectionArgs);
		default:
            Log.d(TAG, "Unmatched: " + uri);
			break;
		}
		return result;
	}

	/**
	 * Fetch field info from the specified field.
	 * 
	 * @param section Null value indicates that field is built-in. If value is present then it indicates that 
	 * field is from a the given section.
	 * @param fieldKey Field key matching field that we query.  
	 * @return Field info, or null if not found.
	 */
    private FieldInfoResource getFieldInfo(String section, String fieldKey) {
        FieldInfoResource field = null;
        if( section == null ) {
            field = providerFields.get(fieldKey);
        } else {
            NestedSettingProvider provider = nestedSections.get(section);
            if( provider != null ) {
                field = provider.getField(fieldKey);
            }
        }
        return field;
    }
	private FieldInfoResource getFieldById(String section, Uri uri) {
        String field = uri.getLastPathSegment();
        FieldInfoResource field_info = getFieldInfo(section, field);
        if( field_info == null ) {
            Log.e(TAG, "Feild not found: " + field);
        }
        return field_info;
    }
	private Cursor buildSettingCursor(String section, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		FieldInfoResource field = getFieldById(section, uri);
        if( field == null ) {
            return null;
        }
		// The delegated query receives the caller's original projection, which may still be null.
		// The default user's provider then applies its own default columns.
		if( shouldTakeDefaultUserValue(field)) {
			return queryValueFromDefaultUser(uri, projection, selection, selectionArgs, sortOrder);
		}
		if( projection == null ) {
			projection = DEFAULT_SETTINGS_COLUMN;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		FieldValueRetriever[] retrievers = buildRetrieverList(projection);
		addRowForField(cursor, retrievers, section, field);
		return cursor;
	}
	
	private FieldValueRetriever[] buildRetrieverList(String[] projection) {
		FieldValueRetriever[] retrievers = new FieldValueRetriever[projection.length];
		for( int i = 0; i < projection.length; i++ ) {
			// Every projection name should be a key registered in initRetrievers. An unregistered
			// name leaves a null slot, and addRowForField fills that column with null.
			retrievers[i] = fieldRetrievers.get(projection[i]);
		}
		return retrievers;
	}
	private void addRowForField(MatrixCursor cursor, FieldValueRetriever[] retrievers, String sectionID, FieldInfoResource field) {
		Object[] row = new Object[retrievers.length];
		for( int i = 0; i < retrievers.length; i++ ) {
			row[i] = (retrievers[i] == null) ? null : retrievers[i].getValue(sectionID, field);
		}
		cursor.addRow(row);
	}
	
	protected Object getProposedFromArgs(FieldInfo field, String[] selectionArgs) {
		// Only selectionArgs[0] is used. Number fields parse it as a long, so a non-numeric string
		// throws NumberFormatException, which validateField reports as disallowed. Boolean fields map "true" in any case to
		// true and anything else, e.g. "yes", to false. Other types pass the string through.
		if( selectionArgs == null || selectionArgs.length == 0 ) return null;
		Object proposedValue = selectionArgs[0];
		if( proposedValue == null ) return null;
        switch(field.getType()) {
        case Number:
            proposedValue = Long.parseLong(selectionArgs[0]);
            break;
        case Boolean:
            proposedValue = "true".equalsIgnoreCase(selectionArgs[0]);
            break;
        }
		return proposedValue;
	}
	/**
	 * Validate field value. Does nothing if field does not require validation
	 * 
	 * @param section Matching section, if null then the field is not part of the section. 
	 * @param key Field key
	 * @param selectionArgs Arguments for the field value, only 0 position is considered.
	 * 
	 * @return Result with write allow flag.
	 */
	private Cursor validateField(String section, String key, String[] selectionArgs) {
		
		FieldInfoResource field = getFieldInfo(section, key);
		
		if( field == null ) {
			Log.e(TAG, "Unable to verify field: " + key + " as it's not known.");
			return null;
		}
		Object proposedValue;
		try {
			proposedValue = getProposedFromArgs(field, selectionArgs);
		} catch (NumberFormatException e) {
			return buildValidationResponse(new ValidationResponse(ValidationContract.ResponseType.Disallowed));
		}
        ValidationResponse result;
		// A disabled field that holds a value is rejected before any callback runs. Types without
		// a value, such as actions, ignore the disabled flag here.
		if( field.getType().hasValue() && field.isDisabled() ) {
            result = new ValidationResponse(ValidationContract.ResponseType.Disallowed);
		} else if( !field.isValidationRequired() ) {
            // field does not require validation, simply allow new value
            result = new ValidationResponse(ValidationContract.ResponseType.Allowed);
        } else {
            FieldValidationCallback validationHandler = field.getValidationCallback();
            if( validationHandler == null ) {
                // no handler found, allow by default
                result = new ValidationResponse(ValidationContract.ResponseType.Allowed);
            } else {
                result = validationHandler.validateField(key, proposedValue);
            }
        }
		return buildValidationResponse(result);
	}
	
    private Cursor buildValidationResponse(ValidationResponse response) {
        Map<String, Object> serializedResponse = response.encode();
        
        String[] columns = new String[serializedResponse.size() + 1];
        Object[] values = new Object[serializedResponse.size() + 1];
        int i = 0;
        for (Map.Entry<String, Object> entry : serializedResponse.entrySet()) {
             columns[i] = entry.getKey();
             values[i] = entry.getValue();
             i++;
        }
        // The response code is always the last column, after the entries from encode(), and is
        // sent as an integer.
        columns[i] = "Response";
        values[i] = response.getResponse().toInteger();
        
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }
    /**
     * Query a spinner list
     * 
     * @param section Section that contains the field, can be null.
     * @param key Key of the field that returned
     */
	private Cursor buildFieldOptions(String section, String key) {
		String fieldID = getFullFieldID(section, key);
        List<SettingsExtendedOption> options = getFieldOptions(fieldID);
        if( options == null ) {
            // No options gives an empty cursor with only an "id" column instead of null, so
            // callers can iterate it without a null check.
            return new MatrixCursor(new String[] { "id" });
        }
        
		// fill columns used for this query
		Set<String> columnSet = new HashSet<String>();
		for( SettingsExtendedOption option : options ) {
			columnSet.addAll( option.getKeySet() );
		}
		
		String[] columns = columnSet.toArray(new String[columnSet.size()]);
		MatrixCursor cursor = new MatrixCursor(columns);

		for( SettingsExtendedOption option : options ) {
			Map<String, Object> serialized = option.serialize();
			Object[] row = new Object[columnSet.size()];
            int i = 0;
			for( String column : columnSet ) {
				row[i++] = serialized.get(column);
			}
			cursor.addRow(row);
		}
		return cursor;
	}
    /**
     * Build list of all fields in the nested section
     */
	private Cursor buildSettingsList(String section, String[] columns) {
		// An unknown section gives null. The top-level list, by contrast, always returns a cursor,
		// possibly empty.
		NestedSettingProvider settings = nestedSections.get(section);
        if( settings == null ) return null;
        
        return buildSettingsList(section, settings.getFieldList(), columns);
	}
    /**
     * Build setting list from the specified section writing to the specified columns.
     * 
     * @param section
     */
    private Cursor buildSettingsList(String section, Collection<FieldInfoResource> fields, String[] columns) {
        if( columns == null ) {
            columns = DEFAULT_SETTINGS_COLUMN;
        }
        
        FieldValueRetriever[] retrievers = buildRetrieverList(columns);
        MatrixCursor cursor = new MatrixCursor(columns);
        if( fields != null ) {
            for( FieldInfoResource field : fields ) {
                addRowForField(cursor, retrievers, section, field);
            }
        }
        return cursor;
    }
	/**
	 * Notify observers that value for any field has changed
	 * 
	 */
	public void notifyFieldChanged(String fieldKey, VariableFieldAttr attr) {
        // baseUri is null only when onCreate could not resolve the authority.
        if( baseUri == null ) {
            Log.e(TAG, "notifyFieldValueChanged(): " + fieldKey + " skipped" );
            return;
        }
		String section = sectionIDFromFullKey(fieldKey);
		String key = fieldIDFromFullKey(fieldKey);
		Uri observedUri = SettingsProviderContract.fieldAttributeURI(baseUri, section, key, attr);
        
        // The lookup uses the section and field ID from the full key, so nested fields are
        // found in their section.
        FieldInfoResource field = getFieldInfo(section, key);
        
        if( field != null && field.isQueryDefaultUser() ) {
            // On the default user the change goes to the all-users URI, so other users who read
            // this field through the default user also see it.
            if( SettingsProviderUtils.isDefaultUser() ) {
                observedUri = SettingsProviderUtils.updateUriForUser(observedUri, SettingsProviderUtils.ALL_USERS_ID);
            }
        }
        
		getContext().getContentResolver().notifyChange(observedUri, null);
	}
	/**
	 * Notify observers that value for any field has changed
	 * 
	 * @param fieldKey Full key of the field whose value has changed.
	 */
	public void notifyFieldValueChanged(String fieldKey) {
		notifyFieldChanged(fieldKey, VariableFieldAttr.Value);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String sectionName = null;
		switch( matcher.match(uri) ) {
		case ID_SETTING:
			break;
		case ID_NESTED_SETTING:
			// In a nested field URI the section ID is third from the end, and the field ID is
			// last.
			sectionName = getNthLastSegment(uri, 3);
			break;
		default:
			return 0;
		}

		String fieldKey = uri.getLastPathSegment();
		FieldInfoResource field = getFieldInfo(sectionName, fieldKey);
		if( field == null ) {
			Log.w(TAG, "Update unknown field with uri: " + uri);
			return 0;
		}
		
		// Only non-default users forward the write. On the default user the same field falls
		// through and is stored locally, so a forwarded update lands there rather than being
		// forwarded again.
		if( field.isQueryDefaultUser() && !SettingsProviderUtils.isDefaultUser() ) {
			// updating is delegated to default user settings profile
			int result = updateValueOnDefaultUser(uri, values, selection, selectionArgs);
			// Observers in this user are notified too, because the value they read lives in the
			// default user's provider. Action fields carry no value, so they send no notification.
			if( result != 0 && field.getType() != FieldInfo.Type.Action ) {
				notifyFieldValueChanged(getFullFieldID(sectionName, fieldKey));
			}
			return result;
		}

        String fullFieldID = getFullFieldID(sectionName, fieldKey);
        // Actions report 1 whether or not executeAction does anything, and they never send a
        // change notification.
        if( field.getType() == FieldInfo.Type.Action ) {
			executeAction(fullFieldID, values);
			return 1;
		}
        
		// A false result from setFieldValue reports zero rows and sends no notification.
		Object newValue = values.get("value");
        if( setFieldValue(fullFieldID, newValue) ) {
            notifyFieldValueChanged(fullFieldID);
            return 1;
        }
		return 0;
	}

	protected boolean shouldTakeDefaultUserValue(FieldInfoResource field) {
		// Reads as: never true on the default user; otherwise true when the field is marked to
		// query the default user, or when lockdown is active and the field is null or uses
		// OwnerValue. && binds tighter than ||, so the lock check applies only to the second
		// branch. A null field is tested before getLockdownBehavior() is called.
		return (!SettingsProviderUtils.isDefaultUser()) && ((field != null && field.isQueryDefaultUser()) || ((field == null) 
				|| (LockdownBehavior.OwnerValue == field.getLockdownBehavior())) && LockdownSharedData.isLocked(getContext()));
	}
    /**
     * Query value from the default user settings profile.
     */
	protected Cursor queryValueFromDefaultUser(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			// The URI is rewritten to the default user's instance of this provider. Any failure,
			// including a permission error, is logged and reported as a null cursor.
			Cursor cursor = getContext().getContentResolver().query(SettingsProviderUtils.updateUriForUser(uri, SettingsProviderUtils.DEFAULT_USER_ID), projection, selection, selectionArgs, sortOrder);
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "Default user settings fetch failed: " + e.toString());
			return null;
		}
	}
	
	protected int updateValueOnDefaultUser(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		try {
			return getContext().getContentResolver().update(SettingsProviderUtils.updateUriForUser(uri, SettingsProviderUtils.DEFAULT_USER_ID), values, selection, selectionArgs);
		} catch (Exception e) {
			Log.e(TAG, "Default user settings update failed: " + e.toString());
			return 0;
		}
	}
	
    private Uri buildFieldUriForDefaultUser(String fieldKey) {
        Uri endpoint = SettingsProviderContract.fieldUri(baseUri, fieldKey);
        endpoint = SettingsProviderUtils.updateUriForUser(endpoint, SettingsProviderUtils.DEFAULT_USER_ID);
        return endpoint;
    }
	/**
	 * Read field value from default user.
	 */
	protected final Object readFieldFromDefaultUser(String fieldKey) {
	    Object value = null;
        Cursor cursor = null;
        try {
            // Both columns are required, because the type name selects how the value cell is read.
            // A type name that is not a FieldInfo.Type constant leaves fieldType null rather than
            // aborting. Any failure yields null, and the cursor is always closed.
            String[] projection = { "value", "type" };
            cursor = getContext().getContentResolver().query(buildFieldUriForDefaultUser(fieldKey), projection, null, null, null);
            if( cursor != null && cursor.moveToFirst() ) {
                int valueIndex = cursor.getColumnIndex("value");
                int typeIndex = cursor.getColumnIndex("type");
                
                if( valueIndex > -1 && typeIndex > -1 ) {
                    FieldInfo.Type fieldType = null;
                    try {
                        String typeStr = cursor.getString(typeIndex);
                        fieldType = FieldInfo.Type.valueOf(typeStr);
                    } catch (Exception e) { }
                    
                    value = SettingsProviderUtils.readTypeFromCursor(cursor, fieldType, valueIndex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
        return value;
	}
	/**
     * Set field for default user
     */
    protected final void setFieldForDefaultUser(String fieldKey, Object value) {
        ContentValues row = SettingsProviderUtils.buildFieldContentValues(value);
        
        try {
            Uri uri = buildFieldUriForDefaultUser(fieldKey);
            // Failures are only logged; the caller gets no sign that the write did not happen.
            getContext().getContentResolver().update(uri, row, null, null);
        } catch (Exception e) {
            Log.e(TAG, "setFieldForDefaultUser crashed", e);
        }
    }
	
	private boolean migrateUserFields(String[] migratedFields) {
		// Stops at the first field whose default-user value is null and reports failure. Fields
		// copied before it are already written and will be copied again on the next attempt. The
		// result of setFieldValue is not checked.
		for( String key : migratedFields ) {
			Object value = readFieldFromDefaultUser(key);
			if( value == null ) {
				Log.e(TAG, "Field " + key + " value is null, migration failed");
                return false;
			}
			setFieldValue(key, value);
		}
        return true;
	}
	/**
	 * This should be called when initializing provider, 
	 * migrate fields from default user settings profile to the current user.
	 * Nothing is done on the default user or once a migration has succeeded.
	 */
	protected void migrateFieldsFromDefaultUser(String[] migratedFields) {
		// The key is per concrete class, so several providers sharing one app's default
		// preferences track migration separately. Only the key's presence matters, not its value.
		String keyKey = getClass().getCanonicalName() + "_user_defaults_migrated";
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		if( pref.contains(keyKey) ) return;
		
		// The default user never sets the flag, so on that user the preference check repeats on
		// every call.
		if( !SettingsProviderUtils.isCurrentUser(SettingsProviderUtils.DEFAULT_USER_ID) ) {
        
            // commit() writes synchronously, so the flag is stored before this method returns.
            if( migrateUserFields(migratedFields) ) {
                // only update migration flag if migration succeeds.
                pref.edit().putBoolean(keyKey, true).commit();
            }
		}
	}
	/**
	 * Get field options, which mapped with the field with values depending on the field type 
	 * this can be mapping for spinner or spinner lists.
	 * 
	 * @param fieldKey Non-null field key for which to get options, it may contains section name
	 * if the field is in the section. 
	 * 
	 * @return Null if the field has no extended options, otherwise the field options.
	 */
	public List<SettingsExtendedOption> getFieldOptions(String fieldKey) {
        String section = sectionIDFromFullKey(fieldKey);
        String fieldId = fieldIDFromFullKey(fieldKey);
        FieldInfo field = null;
        if( section != null ) {
            NestedSettingProvider sectionProvider = nestedSections.get(section);
            if( sectionProvider == null ) return null;
            
            field = sectionProvider.getField(fieldId);
        } else {
            field = providerFields.get(fieldKey);
        }
        if( field == null ) return null;
        
        Map<String, Object> rawList = field.getChoices();
        if( rawList == null || rawList.size() == 0 ) return null;
        
        ArrayList<SettingsExtendedOption> result = new ArrayList<SettingsExtendedOption>();
        for( Map.Entry<String, Object> entry : rawList.entrySet() ) {
            if( entry.getValue() == null ) continue;
            
            result.add(new BasicSettingOption(entry.getKey(), entry.getValue()));
        }
        
        return result;
	}
	/**
     * Extract section ID from the full field key.
     */
    private String sectionIDFromFullKey(String fieldKey) {
        // Only the first ":" separates: "a:b:c" gives section "a" and field "b", and the rest is
        // dropped. A key without ":" has no section. IDs containing ":" therefore do not
        // round-trip through getFullFieldID.
        String[] split = fieldKey.split(":");
        if( split.length == 1 ) return null;
        
        return split[0];
    }
	/**
     * Extract field ID from the full field key.
     */
    private String fieldIDFromFullKey(String fieldKey) {
         // Uses the same split as sectionIDFromFullKey: a key without ":" is the field ID itself.
         String[] split = fieldKey.split(":");
         if( split.length == 1 ) return split[0];
         
         return split[1];
    }
	/**
	 * Execute action call. Non implemented by the default behavior, child clases
	 * may provide action handlers.
	 */
	protected void executeAction(String key, ContentValues values) {
		Log.w(TAG, "Action called for field: " + key + ", but provider did not implement method " + values);
	}
    /**
     * Get value for the field with the specified full key.
     * 
     * @param fieldKey Key to query
     * 
     * @return Null if field key is not known, otherwise field value.
     */
    public abstract Object getFieldValue(String fieldKey);
    /**
     * Set value for settings field
     * @param fieldKey Full field key, may be prefixed with the section ID and ":"
     * @param value New value for the field.
     * 
     * @return true if field value was set, otherwise returns false
     */
    public abstract boolean setFieldValue(String fieldKey, Object value);
    
	@Override
	public FieldInfoResource addField(FieldInfoResource field) {
        // Top-level IDs must be unique: a duplicate throws instead of replacing.
        // NestedSettingProvider.addField, by contrast, overwrites.
        FieldInfoResource origField = providerFields.get(field.getID());
        if( origField != null ) {
            throw new RuntimeException("Field " + field.getID() + " --> " + origField + ", tried to replace with: " + field);
        }
		providerFields.put(field.getID(), field);
		return field;
	}

	@Override
	public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes) {
		return addField( new FieldInfoResource(getContext(), fieldID, type, nameRes) );
	}

	@Override
	public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes,
			int summaryRes) {
		return addField( new FieldInfoResource(getContext(), fieldID, type, nameRes, summaryRes) );
	}
    /**
     * Remove field from tracked fields. Subsequent read operation on the fields will return
     * unknown field. 
     * 
     * @param fieldID Non-null ID of the field to remove.
     */
	public void removeField(String fieldID) {
		// Only the top-level field map changes. A nested section with this ID stays reachable
		// through its own URIs.
		providerFields.remove(fieldID);
	}
	/**
	 * @return List of fields known to this provider.
	 */
	public Collection<FieldInfoResource> getFields() {
		return providerFields.values();
	}

	/**
	 * Holds one section's fields in insertion order. It has no values or URIs of its own and is
	 * reached only through the outer provider's nestedSections.
	 */
	private static class NestedSettingProvider implements SMARTSettingProvider {

		private Map<String, FieldInfoResource> sectionFields = new LinkedHashMap<String, FieldInfoResource>();
        private final Context ctxt;
		/**
		 * @param ctxt Context used to build the section fields
		 */
		public NestedSettingProvider(Context ctxt) {
            this.ctxt = ctxt;
		}

		@Override
		public FieldInfoResource addField(FieldInfoResource field) {
			// The same ID silently replaces the earlier field. Insertion order is the order of the
			// section's list.
			sectionFields.put(field.getID(), field);
			return field;
		}

		@Override
		public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes) {
			return addField(new FieldInfoResource(ctxt, fieldID, type, nameRes));
		}

		@Override
		public FieldInfoResource addField(FieldInfo.Type type, String fieldID, int nameRes,
				int summaryRes) {
			return addField(new FieldInfoResource(ctxt, fieldID, type, nameRes, summaryRes));
		}
        public Collection<FieldInfoResource> getFieldList() {
            return sectionFields.values();
        }
		public FieldInfoResource getField(String key) {
			return sectionFields.get(key);
		}
	}

	public SMARTSettingProvider addNestedSection(String sectionID, int nameRes) {
		NestedSettingProvider provider = new NestedSettingProvider(getContext());
		// The section is also added as a top-level Action field with the same ID and display type
		// "nestedsection", so it shows in the top-level list. A clash with an existing field ID
		// makes addField throw after the section map entry has already been replaced.
		nestedSections.put(sectionID, provider);
		addField(FieldInfo.Type.Action, sectionID, nameRes).withDisplayType("nestedsection");
		return provider;
	}

    public SMARTSettingProvider addNestedSection(String sectionID, int nameRes, LockdownBehavior behavior) {
        NestedSettingProvider provider = new NestedSettingProvider(getContext());
        nestedSections.put(sectionID, provider);
        addField(FieldInfo.Type.Action, sectionID, nameRes).withDisplayType("nestedsection").withLockdownBehavior(behavior);
        return provider;
    }
	public SMARTSettingProvider addNestedSectionWithSummary(String sectionID,
			int nameRes, int summaryRes) {
		NestedSettingProvider provider = new NestedSettingProvider(getContext());
		nestedSections.put(sectionID, provider);
		addField(FieldInfo.Type.Action, sectionID, nameRes).withDisplayType("nestedsection").withSummary(summaryRes);
		return provider;
	}

    public SMARTSettingProvider addNestedSectionWithSummary(String sectionID, int nameRes, int summaryRes, LockdownBehavior behavior) {
        NestedSettingProvider provider = new NestedSettingProvider(getContext());
        nestedSections.put(sectionID, provider);
        addField(FieldInfo.Type.Action, sectionID, nameRes).withDisplayType("nestedsection").withSummary(summaryRes).withLockdownBehavior(behavior);
        return provider;
    }
	/**
	 * Convenience method, combines section ID (if specified) and field ID to a full key.
	 * @param sectionID Section identifier that field belongs to. Can be null.
	 * @param fieldID Field identifier.  
	 * @return Full unique identifier that can be used in provider calls. Returned string 
	 * includes the section ID, if it's specified.
	 */
	public static String getFullFieldID(String sectionID, String fieldID) {
		if( sectionID == null ) return fieldID;
		return sectionID + ":" + fieldID;
	}
    
    /**
     * Provider-info queries return this cursor directly; here it is null.
     */
    Cursor buildIdentifierInfo() {
        return null;
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// delete reports zero rows; insert and getType below return null. Only query and update
		// are served.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	/**
	 * sectionID is null for top-level fields.
	 */
	interface FieldValueRetriever {
		Object getValue(String sectionID, FieldInfoResource value);
	}

}

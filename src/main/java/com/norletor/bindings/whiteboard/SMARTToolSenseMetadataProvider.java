/*
 * Captures, on each pointer down, the extended tool identity of the pointer that went down. It
 * wraps that identity in one of three metadata types and caches it by pointer id until the pointer
 * goes up or the gesture is cancelled. On iQ3 the identity is read from Android pointer
 * properties; otherwise it comes from the iQ touch helper. queryToolSenseMetadata returns the
 * cached entry, or a shared static default chosen from the Android tool type when the pointer has
 * none. Every access to the map goes through _lock, while the three reused pointer-properties
 * objects are touched only by the iQ3 query path.
 */
package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

import com.norletor.bindings.iQVersion;
import com.norletor.boardtoolid.Build;
import com.norletor.boardtoolid.DarwinStamp;
import com.norletor.boardtoolid.DarwinStampPointerProperties;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolIDHelper;
import com.norletor.boardtoolid.ToolSense;
import com.norletor.boardtoolid.ToolType;
import com.norletor.iq.touch.MotionEventHelper;
import com.norletor.iq.touch.iQToolIDData;

import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/** Provides SMART specific tool sense metadata to the whiteboard view. */
public class SMARTToolSenseMetadataProvider implements IToolSenseMetadataProvider
{
  /**
   * Caches the tool sense metadata queried on pointer down, keyed by pointer id,
   * until the pointer goes up or is cancelled.
   */
  private TreeMap<Integer /* pointerId */, IToolSenseMetadataProvider.IToolSenseMetadata> _pointerIdToToolSenseMetadataMap = new TreeMap<>();
  
  /**
   * For performance reason, these variables will be initialized once per life span of the ToolSenseMetadataProvider instance 
   * and their mutable members will be assigned via the getPointerProperties method.
   * It is important to note that if we want to use _boardIdPointerProperties or _darwinStampPointerProperties at a latter 
   * time, we need to call getPointerProperties again.
   */
  private MotionEvent.PointerProperties _motionEventPointerProperties = new MotionEvent.PointerProperties();
  /**
   * Both wrappers are built over the same MotionEvent.PointerProperties instance and are not
   * guarded by _lock, so one fill of that instance serves both reads.
   */
  private PointerProperties _boardIdPointerProperties = new PointerProperties(_motionEventPointerProperties);
  private DarwinStampPointerProperties _darwinStampPointerProperties = new DarwinStampPointerProperties(_motionEventPointerProperties);
  
  /**
   * Held only for a single put, remove, lookup or clear, never while an event is being decoded.
   */
  private ReentrantLock _lock = new ReentrantLock();

  @Override
  public void onTouchEvent(MotionEvent event)
  {
    // Moves return before anything else, because metadata is captured once at down and a move
    // never changes the cache.
    int actionMasked = event.getActionMasked();
    if(actionMasked == MotionEvent.ACTION_MOVE)
      return;
    
    // The action index picks the pointer that went down or up; for ACTION_CANCEL this id is
    // computed but the loop below uses every pointer instead.
    int pointerId = event.getPointerId(event.getActionIndex());
    switch(actionMasked)
    {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
      {
        IToolSenseMetadata toolSenseMetadata = null;
        
        // The iQ3 path assigns metadata on every branch, while the other path returns null when
        // the helper throws or yields no data.
        if(iQVersion.isiQ3())
          toolSenseMetadata = queryMotionEventToolSenseMetadata(event);
        else
          toolSenseMetadata = queryiQTouchToolIDData(event);
        
        // With no entry stored, later queries for this pointer fall back to the default for its
        // tool type.
        if(toolSenseMetadata != null)
          addToolSenseMetadataToMapLocked(pointerId, toolSenseMetadata);
      }
      break;
      
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        removeToolSenseMetadataFromMapLocked(pointerId);
        break;
      
      case MotionEvent.ACTION_CANCEL:
        // A cancel ends every pointer in the gesture, so each of their entries goes.
        for(int i = 0; i < event.getPointerCount(); i++)
          removeToolSenseMetadataFromMapLocked(event.getPointerId(i));
        break;
    }
  }
  
  private void addToolSenseMetadataToMapLocked(int pointerId, IToolSenseMetadata toolSenseMetadata)
  {
    if(toolSenseMetadata == null)
      return;
    
    try
    {
      _lock.lock();
      // A second down with an id that is still cached replaces the earlier entry.
      _pointerIdToToolSenseMetadataMap.put(pointerId, toolSenseMetadata);
    }
    finally
    {
      _lock.unlock();
    }
  }
  
  /**
   * Removes the cached metadata for the given pointer id while holding the lock.
   * @param pointerId
   */
  private void removeToolSenseMetadataFromMapLocked(int pointerId)
  {
    try
    {
      _lock.lock();
      _pointerIdToToolSenseMetadataMap.remove(pointerId);
    }
    finally
    {
      _lock.unlock();
    }
  }
  
  /**
   * Falls back to the default metadata for the tool type if the lookup fails.
   */
  @Override
  public IToolSenseMetadata queryToolSenseMetadata(int pointerId, int toolType)
  {
    try
    {
      // Any exception from the locked lookup is turned into the tool-type default, and the lock
      // has already been released by its finally block.
      return queryToolSenseMetadataLocked(pointerId, toolType);
    }
    catch (Exception e)
    {
      return getDefaultToolSenseMetadata(toolType);
    }
  }
  
  /**
   * private query method to get the tool sense metadata for the given pointerId. The tool type is
   * used in case there is no cached metadata for the pointer id in which case an appropriate
   * tool sense metadata will be returned based on the tool type passed in. 
   * @param pointerId
   * @param toolType
   * @return
   */
  private IToolSenseMetadata queryToolSenseMetadataLocked(int pointerId, int toolType)
  {
    try
    {
      _lock.lock();
      // containsKey and get run under one lock hold, so an up on another thread cannot remove the
      // entry between them. Example: pointer 3 goes down with a pen and is cached, then query(3,
      // TOOL_TYPE_STYLUS) returns that entry; after the up, the same query on iQ4 returns the
      // shared Pen/Unknown default.
      return 
        _pointerIdToToolSenseMetadataMap.containsKey(pointerId)?
          _pointerIdToToolSenseMetadataMap.get(pointerId) : getDefaultToolSenseMetadata(toolType);
    }
    finally
    {
      _lock.unlock();
    }
  }

  /**
   * Leaves the cache untouched; only clear empties it.
   */
  public void close()
  {
    
  }
  
  /**
   * After this, every query falls back to a default until the next down caches new metadata.
   */
  public void clear()
  {
    try
    {
      _lock.lock();
      _pointerIdToToolSenseMetadataMap.clear();
    }
    finally
    {
      _lock.unlock();
    }
  }
  
  /**
   * Keeps the raw int colour index beside the ToolID, so getPreferredToolColorIndexValue returns
   * the value exactly as given rather than one read back from the ToolID.
   */
  public static class ToolIDMetadata implements IToolSenseMetadataProvider.IToolSenseMetadata
  {
    ToolID _payload;
    int _preferredToolColorIndexValue;
    
    public ToolIDMetadata(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex)
    {
      _payload = new ToolID(toolType, preferredToolColorIndex);
      _preferredToolColorIndexValue = preferredToolColorIndex.getValue();
    }
    
    public ToolIDMetadata(ToolType toolType, int preferredToolColorIndexValue)
    {
      _payload = new ToolID(toolType, PreferredToolColorIndex.parseInt(preferredToolColorIndexValue));
      _preferredToolColorIndexValue = preferredToolColorIndexValue;
    }
    
    /**
     * Used by the iQ touch path when the tool reports a serial number other than -1.
     */
    public ToolIDMetadata(ToolType toolType, int preferredToolColorIndexValue, long toolSerialNumber)
    {
      _payload = new ToolID(toolType, PreferredToolColorIndex.parseInt(preferredToolColorIndexValue), toolSerialNumber);
      _preferredToolColorIndexValue = preferredToolColorIndexValue;
    }

    @Override
    public ToolType getToolType()
    {
      return _payload.getToolType();
    }

    @Override
    public PreferredToolColorIndex getPreferredToolColorIndex()
    {
      return _payload.getPreferredToolColorIndex();
    }
    
    @Override
    public int getPreferredToolColorIndexValue()
    {
      return _preferredToolColorIndexValue;
    }

    /**
     * The SDK level is checked on each call, not at construction.
     */
    @Override
    public Optional<Long> getToolSerialNumber()
    {
      // Tool serial numbers are not available below SDK level 3, so return empty
      if(Build.SDK_LEVEL() < 3)
        return Optional.empty();
      else
        return _payload.getToolSerialNumber();
    }
    
    @Override
    public int getToolSenseFormat()
    {
      // Plain tool id metadata reports -1, against 1 for KansasToolSenseMetadata and 2 for
      // DarwinStampMetadata.
      return -1;
    }
  }
  
  /**
   * Wraps a ToolSense payload as given. The type is always ToolType.ToolSense, the colour is
   * always Unknown and there is no serial number.
   */
  public static class KansasToolSenseMetadata implements IToolSenseMetadataProvider.IKansasToolSenseMetadata
  {
    private ToolSense _payload;
    
    public KansasToolSenseMetadata(ToolSense payload)
    {
      this._payload = payload;
    }

    @Override
    public ToolType getToolType()
    {
      return ToolType.ToolSense;
    }

    @Override
    public PreferredToolColorIndex getPreferredToolColorIndex()
    {
      // Kansas Tools do not carry a Preferred Color
      return PreferredToolColorIndex.Unknown;
    }

    @Override
    public int getPreferredToolColorIndexValue()
    {
      return PreferredToolColorIndex.Unknown.getValue();
    }

    @Override
    public Optional<Long> getToolSerialNumber()
    {
      // ToolSense metadata carries no tool serial number
      return Optional.empty();
    }

    @Override
    public ToolSense getToolSense()
    {
      return this._payload;
    }
    
    @Override
    public int getToolSenseFormat()
    {
      return 1;
    }
  }
  
  public static class DarwinStampMetadata implements IToolSenseMetadataProvider.IDarwinToolSenseMetadata
  {    
    /**
     * The constructor always overwrites this with the model id, which doubles as the preferred
     * colour index that getPreferredToolColorIndex parses.
     */
    private int _stamp_model = PreferredToolColorIndex.Unknown.getValue();
    private DarwinStamp _payload;
    
    public DarwinStampMetadata(int vendorId, int productId, int model, long toolSerialNumber)
    {
      _stamp_model = model;
      _payload = new DarwinStamp(vendorId, productId, toolSerialNumber);
    }

    @Override
    public ToolType getToolType()
    {
      return ToolType.Block;
    }

    @Override
    public PreferredToolColorIndex getPreferredToolColorIndex()
    {
      return PreferredToolColorIndex.parseInt(_stamp_model);
    }
    
    @Override
    public int getPreferredToolColorIndexValue()
    {
      return _stamp_model;
    }

    @Override
    public Optional<Long> getToolSerialNumber()
    {
      return Optional.of(_payload.getToolSerialNumber());
    }

    @Override
    public DarwinStamp getToolSense()
    {
      return this._payload;
    }
    
    @Override
    public int getToolSenseFormat()
    {
      return 2;
    }
  }
  
  /**
   * These shared static instances are handed to every caller that falls back to a default, so the
   * same object is returned each time.
   */
  private static final IToolSenseMetadata _defaultFingerToolSenseMetadata;
  private static final IToolSenseMetadata _defaultStylusToolSenseMetadata_iQ3;
  private static final IToolSenseMetadata _defaultStylusToolSenseMetadata_iQ4;
  private static final IToolSenseMetadata _defaultEraserToolSenseMetadata;
  
  static
  {
    // Finger => Unknown color
    _defaultFingerToolSenseMetadata = new ToolIDMetadata(ToolType.Finger, PreferredToolColorIndex.Unknown);
    // iQ3 Stylus => Black
    _defaultStylusToolSenseMetadata_iQ3 = new ToolIDMetadata(ToolType.Pen, PreferredToolColorIndex.Black);
    // iQ4 Stylus => Unknown color
    _defaultStylusToolSenseMetadata_iQ4 = new ToolIDMetadata(ToolType.Pen, PreferredToolColorIndex.Unknown);
    // Eraser => Palm
    _defaultEraserToolSenseMetadata = new ToolIDMetadata(ToolType.Palm, PreferredToolColorIndex.Unknown);
  }
  
  /**
   * A stylus maps to Pen, with Unknown colour on iQ4 and Black otherwise, and an eraser maps to
   * Palm. Finger, mouse, unknown and any other value map to Finger. Example: TOOL_TYPE_STYLUS on a
   * non-iQ4 board gives Pen/Black.
   */
  private static IToolSenseMetadata getDefaultToolSenseMetadata(int toolType)
  {
    switch(toolType)
    {
      case MotionEvent.TOOL_TYPE_STYLUS:
        return iQVersion.isIQ4() ? _defaultStylusToolSenseMetadata_iQ4 : _defaultStylusToolSenseMetadata_iQ3;
      case MotionEvent.TOOL_TYPE_ERASER:
        return _defaultEraserToolSenseMetadata;
      default:
        return _defaultFingerToolSenseMetadata;
    }
  }
  
  static final String LOG_TAG = "Whiteboard";
  
  private IToolSenseMetadata queryiQTouchToolIDData(MotionEvent event)
  {
    // The action index ensures the data is read for the pointer that just went down, not for
    // pointer index 0.
    int pointerIndex = event.getActionIndex();
    
    // The tool type reported by Android is used as the fallback for the extended tool type
    int eventToolType = event.getToolType(pointerIndex);
    
    iQToolIDData toolIDData = null;
    try 
    {
      // An exception from the helper or from the conversion returns null, so no cache entry is
      // stored for this pointer.
      toolIDData = MotionEventHelper.getToolIDData(event, pointerIndex);
      return convertToolIDDataToToolSenseMetadata(toolIDData, eventToolType);
    }
    catch(Exception e)
    {
      return null;
    }
  }
  
  private IToolSenseMetadata convertToolIDDataToToolSenseMetadata(iQToolIDData toolIDData, int eventToolType)
  {
    if(toolIDData == null)
      return null;
    
    IToolSenseMetadata toolSenseMetadata = null;
    
    // Block becomes a DarwinStamp, with the preferred colour field used as the model id. ToolSense
    // becomes a Kansas payload built from the vendor id, the product id and the blob. Any other
    // extended value becomes plain ToolIDMetadata.
    if(toolIDData.miToolTypeExtended == ToolType.Block.getValue())
    {
      toolSenseMetadata = new DarwinStampMetadata(toolIDData.miVID, toolIDData.miPID, toolIDData.miPreferredColor, toolIDData.mlSerialNum);
    }
    else if(toolIDData.miToolTypeExtended == ToolType.ToolSense.getValue())
    {
      ToolSense kansasToolSense = new ToolSense();
      kansasToolSense.init(toolIDData.miVID, toolIDData.miPID, toolIDData.muiBlobArray);
      toolSenseMetadata = new KansasToolSenseMetadata(kansasToolSense);
    }
    else
    {
      // A serial number of -1 selects the constructor without a serial, so -1 gives the
      // two-argument form and 12345 gives the three-argument form. The tool type is mapped from
      // the extended value, and the Android tool type is passed along for that mapping.
      toolSenseMetadata = 
          toolIDData.mlSerialNum == -1?
              new ToolIDMetadata(ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(toolIDData.miToolTypeExtended, eventToolType), toolIDData.miPreferredColor)
              : new ToolIDMetadata(ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(toolIDData.miToolTypeExtended, eventToolType), toolIDData.miPreferredColor, toolIDData.mlSerialNum);
    }
    
    return toolSenseMetadata;
  }
  
  private IToolSenseMetadata queryMotionEventToolSenseMetadata(MotionEvent event)
  {
    // populate the member pointer properties
    event.getPointerProperties(event.getActionIndex(), _motionEventPointerProperties);
    
    IToolSenseMetadata toolSenseMetadata = null;
    
    // The extended type is read right after the fill, because the next down event overwrites the
    // shared properties.
    final ToolType extendedToolType = _boardIdPointerProperties.getExtendedToolType();
    if(extendedToolType == ToolType.ToolSense)
    {      
      toolSenseMetadata = new KansasToolSenseMetadata(_boardIdPointerProperties.getToolSense());
    }
    else if(extendedToolType == ToolType.Block)
    {
      // All four values come from the same shared properties just filled for this pointer.
      final int _toolVendorId = _darwinStampPointerProperties.getToolVendorId();
      final int _toolProductId = _darwinStampPointerProperties.getToolProductId();
      final int _modelId = _darwinStampPointerProperties.getModelId();
      final long _toolSerialNumber = _darwinStampPointerProperties.getToolSerialNumber();
      
      toolSenseMetadata = new DarwinStampMetadata(_toolVendorId, _toolProductId, _modelId, _toolSerialNumber);
    }
    else
    {      
      // Every other extended type, including pen and finger, becomes ToolIDMetadata with the
      // colour from the properties and no serial number.
      toolSenseMetadata = new ToolIDMetadata(extendedToolType, _boardIdPointerProperties.getPreferredToolColorIndex());
    }
    
    return toolSenseMetadata;
  }
}

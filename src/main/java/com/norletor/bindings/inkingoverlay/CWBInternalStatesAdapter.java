/*
 * Adapts whiteboard state to the inking overlay's pen-property and thickness queries. Pen
 * properties for a tool ID come from the tool-properties query, with a made-up default as
 * fallback, while properties for a MotionEvent tool type come from a map filled by tool-change
 * events, falling back to a replaceable default pen. Canvas transform events keep a running zoom
 * product, from which an initial ink thickness scaler is stored as a fixed-point integer in
 * thousandths. getInitialInkThicknessScaler turns that value back into a float and, when a
 * coordinate mapper is set, maps it into framebuffer units.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Color;

import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener2;
import com.norletor.bindings.whiteboard.IToolChangeEventListener;
import com.norletor.bindings.whiteboard.IToolPropertiesQuery;
import com.norletor.bindings.whiteboard.settings.IPanZoomSettings;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An adapter designed to provide communication between CWB-internal states, 
 * like PenProperties, to the inking overlay
 */
public class CWBInternalStatesAdapter
    implements IPenPropertiesProvider, IToolChangeEventListener, ICanvasTransformChangedEventListener2
{
    static final int DEFAULT_PEN_THICKNESS = 1;
    /**
     * Fixed-point scale for the thickness scaler: 1000 stands for 1.0, keeping three decimal
     * places in an int.
     */
    static final int FLOAT_TO_INT_CONVERSION_FACTOR = 1000;

    final String LOG_TAG;

    Map<Integer,PenProperties> _genericToolPenPropertiesMap = new TreeMap<>();

    /**
     * Starts at 1000, meaning a scaler of 1.0 until the first transform event arrives.
     */
    AtomicInteger _initialThicknessScalar = new AtomicInteger(FLOAT_TO_INT_CONVERSION_FACTOR);

    /**
     * Product of all relative zoom changes since the last reset.
     */
    float _accumulatedCanvasZoom = 1;
    
    PenProperties _defaultGenericToolPenProperties = new PenProperties(0, Color.BLACK, DEFAULT_PEN_THICKNESS);

    /**
     * Optional; when null the thickness scaler is returned without framebuffer mapping.
     */
    IDirectFramebufferCoordinateMapper  _fbCoordinateMapper = null;
    
    IPanZoomSettings    _pan_zoom_settings;
    IToolPropertiesQuery _tool_props_query;

    public CWBInternalStatesAdapter(IPanZoomSettings settings, IToolPropertiesQuery query)
    {
        LOG_TAG = "Whiteboard";

        _pan_zoom_settings = settings;
        _tool_props_query = query;
    }

    public CWBInternalStatesAdapter(IPanZoomSettings settings, IToolPropertiesQuery query, IDirectFramebufferCoordinateMapper coordinateMapper)
    {
        LOG_TAG = "Whiteboard";

        _pan_zoom_settings = settings;
        _tool_props_query = query;

        _fbCoordinateMapper = coordinateMapper;
    }
    
    public void setCoordinateMapper(IDirectFramebufferCoordinateMapper coordinateMapper)
    {
        _fbCoordinateMapper = coordinateMapper;
    }
    
    //
    //IPenPropertiesProvider
    //

    @Override
    public PenProperties getPropertiesForToolID(ToolID toolID, float canvasViewScaleFactor, float canvasAspectRatio)
    {
        PenProperties prop = _tool_props_query.queryPenProperties(toolID);
        if (prop != null)
        {
            return prop;
        }
        return _tool_props_query.makeDefaultPenProperties(toolID, canvasViewScaleFactor, canvasAspectRatio);
    }

    @Override
    public PenProperties getPropertiesForMotionEventToolType(int motionEventToolType)
    {
        if(_genericToolPenPropertiesMap.containsKey(motionEventToolType))
        {
            return _genericToolPenPropertiesMap.get(motionEventToolType);
        }
        return _defaultGenericToolPenProperties;
    }

    @Override
    public boolean hasPropertiesForMotionEventToolType(int motionEventToolType)
    {
        return _genericToolPenPropertiesMap.containsKey(motionEventToolType);
    }

    /**
     * With zoom-aware thickness off the result is 1.0 regardless of zoom; with it on, a stored
     * 2000 gives 2.0 before any framebuffer mapping.
     */
    @Override
    public float getInitialInkThicknessScaler()
    {
        Float final_scaler = 1.0F;

        if(_pan_zoom_settings.getEnableZoomAwareInkThickness())
        {
            int scaler = _initialThicknessScalar.get();
            final_scaler = (float)scaler / (float)FLOAT_TO_INT_CONVERSION_FACTOR;
        }

        if (_fbCoordinateMapper == null)
        {
            return final_scaler;
        }
        else
        {
            return _fbCoordinateMapper.mapToFramebuffer(final_scaler);
        }
    }

    //
    //IToolChangeEventListener
    //

    @Override
    public void OnToolChanged(BaseToolArgs toolArgs)
    {
        ToolProperties props = toolArgs.tool_properties;
        // Any non-pen tool removes the generic entry for its MotionEvent type, exactly as a clear
        // would.
        if(!(props instanceof PenProperties))
        {
            OnToolCleared(toolArgs);
            return;
        }

        PenProperties penProps = (PenProperties) props;

        //only provide thickness for generic tools
        if(toolArgs instanceof GenericToolArgs)
        {
            GenericToolArgs genericToolArgs = (GenericToolArgs)toolArgs;
            _genericToolPenPropertiesMap.put(genericToolArgs.motionEventToolType, penProps);
        }
    }
    
    @Override
    public void OnToolCleared(BaseToolArgs toolArgs)
    {
        if(toolArgs instanceof GenericToolArgs)
        {
            GenericToolArgs genericToolArgs = (GenericToolArgs)toolArgs;
            _genericToolPenPropertiesMap.remove(genericToolArgs.motionEventToolType);
        }
    }

    /**
     * A null default falls back to black with thickness 1, so getPropertiesForMotionEventToolType
     * never returns null.
     */
    @Override
    public void OnDefaultPenPropertiesChanged(PenProperties penProps)
    {
        _defaultGenericToolPenProperties = penProps;
        if(_defaultGenericToolPenProperties == null)
        {
            _defaultGenericToolPenProperties = new PenProperties(0, Color.BLACK, DEFAULT_PEN_THICKNESS);
        }
    }

    //
    //ICanvasTransformChangedEventListener2
    //

    @Override
    public void onCanvasTransformChangedBy(ICanvasTransformChangedEventListener2.Args args)
    {
        // Zoom changes are relative, so they multiply: 1.5 then 2.0 gives an accumulated 3.0.
        _accumulatedCanvasZoom = _accumulatedCanvasZoom * args.getZoom();
        updateInitialThicknessScalar(args);
    }

    @Override
    public void onCanvasTransformReset(ICanvasTransformChangedEventListener2.Args args)
    {
        // A reset replaces the product with the absolute zoom carried by the event.
        _accumulatedCanvasZoom = args.getZoom();
        updateInitialThicknessScalar(args);
    }

    void updateInitialThicknessScalar(ICanvasTransformChangedEventListener2.Args args)
    {
        // Scaler is the accumulated zoom relative to the initial zoom: 3.0 / 1.5 gives
        // round(2000.0) = 2000, read back as 2.0. An initial zoom of zero makes the quotient
        // infinite, which Math.round clamps to Integer.MAX_VALUE.
        int val = Math.round(_accumulatedCanvasZoom * (float)FLOAT_TO_INT_CONVERSION_FACTOR / args.getInitialZoom());
        _initialThicknessScalar.set(val);
    }
}

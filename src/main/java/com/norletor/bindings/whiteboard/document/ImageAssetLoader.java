package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norletor.bindings.whiteboard.IImageAssetRepository;

import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class to load image using the image asset repository.
 */
public class ImageAssetLoader implements IImageLoadingListener
{
  IImageAssetRepository _imageAssetRepository;
  /**
   * One thread per available processor. For example, 8 cores give 8 concurrent decodes.
   */
  Executor _executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
  AtomicReference<IImageLoadingListener> _chainedImageLoadingListener = new AtomicReference<IImageLoadingListener>(); 
  
  /**
   * Constructs a new instance of ImageAssetLoader.
   * @param imageAssetRepository the asset repository to load the images from.
   */
  public ImageAssetLoader(IImageAssetRepository imageAssetRepository)
  {
    _imageAssetRepository = imageAssetRepository;
  }
  
  /**
   * Sets another ImageLoadingListener to which this ImageLoadingListener will chain all the image loading 
   * calls request to if it is not able to handle it. 
   * @param imageLoadingListener
   */
  public void setImageLoadingListener(IImageLoadingListener imageLoadingListener)
  {
    _chainedImageLoadingListener.set(imageLoadingListener);
  }

  InputStream createImageInputStream(String imageResouceId)
  {
    InputStream is = null;
    
    try
    {
      is = _imageAssetRepository.getInputStream(imageResouceId);
    }
    catch (Exception e)
    {
    }
    // Any repository error turns into null, which routes the request to the chained listener.
    return is;
  }

  @Override
  public void onImagePixelDataRequested(final IImageLoadingResult imageLoadingResult)
  {    
    final InputStream imageIS = createImageInputStream(imageLoadingResult.getImageResouceId());
    if(imageIS == null) 
    {
      // we don't handle this so chain to next image loading listener
      IImageLoadingListener chainedListener = _chainedImageLoadingListener.get(); 
      if(chainedListener != null)
        chainedListener.onImagePixelDataRequested(imageLoadingResult);
      // With no chained listener the request is dropped and no pixels are ever set on it.
      return;
    }
    
    // The task owns the stream from here and closes it, whether decoding succeeds or fails.
    _executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Bitmap bitmap = BitmapFactory.decodeStream(imageIS);
          
          // A null decode makes this throw, which ends in setPixels(null). Sizes are truncated:
          // 100.7 becomes 100.
          bitmap = Bitmap.createScaledBitmap(bitmap, (int)imageLoadingResult.getImageSize().x, (int)imageLoadingResult.getImageSize().y, true);
          
          // For example, 100x50 at 4 bytes per pixel gives 20000 bytes.
          PixelBuffer pixelBuffer = new PixelBuffer(bitmap.getAllocationByteCount());
          
          bitmap.copyPixelsToBuffer(pixelBuffer.getByteBuffer());
          
          imageLoadingResult.setMagnificationFilter(ImageInterpolationMode.Default).
            setMinificationFilter(ImageInterpolationMode.Default).
            setTransparency(true).
            setPremultipliedAlpha(true).
            setFormat(ImageLoadingFormat.RGBA32).setFlipYAxis(true);
          imageLoadingResult.setPixels(pixelBuffer);
        }
        catch(Exception ex)
        {
          imageLoadingResult.setPixels(null);
        }
        
        finally
        {
          try
          {
            // Errors while closing are ignored because the result has already been set.
            imageIS.close();
          }
          catch(Exception ex2)
          {
            
          }
        }
      }
    });
  }
}

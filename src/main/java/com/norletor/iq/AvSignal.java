/*
 * Packs an audio/video signal description into one 64-bit number and unpacks it again. The long
 * constructor splits the number into public fields, number() packs them back, and every mask,
 * clone, comparison and equality check goes through that packed form. The text constructor applies
 * comma-separated tokens over a default signal and records in a flag word which fields it has
 * already set. rt() writes tokens back out, either all of them or only the fields that differ from
 * another signal. format() expands %-letter specifiers into display text, and the toString
 * overloads add status handling and separator cleanup on top of it.
 */
package com.norletor.iq;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are mutable, and hashCode, equals and compareTo are recomputed from number() on each
 * call. Changing a field therefore changes how an instance hashes and sorts, so an instance must
 * not be changed while it is stored in a hash-based set or map.
 */
public class AvSignal implements Comparable<AvSignal>, Cloneable
{
    /*
    00-13: display width 
    14-27: display height
    28-31: refresh rate
	32: interlaced flag
	33: color encoding (0 = rgb | 1 = ycbcr)
	34: y'cbcr range (0 = limited | 1 = full)
	35-36: chroma subsampling
	37-39: color space
	40-41: color depth
	42: hdr flag (0 = sdr | 1 = hdr)
	43-45: audio encoding format
	46-48: audio channel arrangement
	49-51: audio fidelity
	52-54: audio sample rate
	55: content protection flag (0 = off | 1 = on)
	56: dsc flag (0 = off | 1 = on)
	57-59: unused
	60-61: signal status
    */

    private static final int WIDTH_LSB = 0, 
    		WIDTH_BITS = 14,
    		HEIGHT_LSB = 14,
    		HEIGHT_BITS = 14,
			REFRESH_LSB = 28, 
			REFRESH_BITS = 4,
			INTERLACED_LSB = 32,
			YCBCR_LSB = 33, 
			FULL_RANGE_LSB = 34,
			SUBSAMPLING_LSB = 35,
			SUBSAMPLING_BITS = 2,
			COLORSPACE_LSB = 37, 
			COLORSPACE_BITS = 3,
			DEPTH_LSB = 40,
			DEPTH_BITS = 2,
			HDR_LSB = 42, 
			ENCODING_LSB = 43, 
			ENCODING_BITS = 3,
			CHANNELS_LSB = 46, 
			CHANNELS_BITS = 3,
			FIDELITY_LSB = 49,
			FIDELITY_BITS = 3,
			SAMPLES_LSB = 52, 
			SAMPLES_BITS = 3,
			DRM_LSB = 55,
			DSC_LSB = 56,
			STATUS_LSB = 60, 
			STATUS_BITS = 2;
    
	/**
	 * Each mask selects whole fields of the layout above. RESOLUTION_MASK covers bits 0-32 (width,
	 * height, refresh, interlaced) and PIXELFORMAT_MASK bits 33-42. VIDEO_MASK covers bits 0-42
	 * plus the protection and DSC bits 55-56, and AUDIO_MASK bits 43-54. FORMAT_MASK covers bits
	 * 0-56, everything but status, and SIZE_MASK bits 0-27, width and height only.
	 */
	private static final long
			RESOLUTION_MASK = 0x0000_0001_FFFF_FFFFL,
            PIXELFORMAT_MASK = 0x0000_07FE_0000_0000L,
			VIDEO_MASK = 0x0180_07FF_FFFF_FFFFL,
			AUDIO_MASK = 0x007F_F800_0000_0000L,
			FORMAT_MASK = 0x01FF_FFFF_FFFF_FFFFL,     
			SIZE_MASK = 0x0000_0000_0FFF_FFFFL,
            STATUS_MASK = 0x3L << STATUS_LSB;
    
    /**
     * Templates for the default parts: the pixel template sets only the full-range bit, so every
     * other pixel field decodes from number 0. The audio template holds fixed enum numbers for
     * encoding, channels, fidelity and sample rate.
     */
    private static final AvSignal
    		STANDARD_PIXEL_FORMAT = new AvSignal(0x1L << FULL_RANGE_LSB),
    		STANDARD_AUDIO_FORMAT = new AvSignal(0x1L << ENCODING_LSB | 0x2L << CHANNELS_LSB | 0x2L << FIDELITY_LSB | 0x6L << SAMPLES_LSB);
	
	// bit length of the field starting at each bit position, 0 where no field starts
	// @formatter:off
	private static final int[] FIELD_BIT_LENGTHS = {
			// 0 .. 9
			WIDTH_BITS, 0, 0, 0, 0, 0, 0, 0, 0, 0,  
			// 10 .. 13
			0, 0, 0, 0,
			// 14 .. 17
			HEIGHT_BITS, 0, 0, 0,
			// 18 .. 21
			0, 0, 0, 0,
			// 22 .. 25
			0, 0, 0, 0,
			// 26 .. 27
			0, 0,
			// 28 .. 31
			REFRESH_BITS, 0, 0, 0,
			// 32 .. 35
			1, 1, 1, SUBSAMPLING_BITS,
			// 36 .. 39
			0, COLORSPACE_BITS, 0, 0,
			// 40 .. 43
			DEPTH_BITS, 0, 1, ENCODING_BITS,
			// 44 .. 47
			0, 0, CHANNELS_BITS, 0,
			// 48 .. 51
			0, FIDELITY_BITS, 0, 0,
			// 52 .. 55
			SAMPLES_BITS, 0, 0, 1,
			// 56 .. 59
			1, 0, 0, 0,
			// 60 .. 63
			STATUS_BITS, 0, 0, 0,
	};
	// @formatter:on
    
    public int width, height;
    /**
     * Each enum field is stored through its number(), which encodeBits masks to the field width. A
     * number wider than 4 bits here, 3 for the audio fields or 2 for subsampling and depth, is
     * truncated when packed.
     */
    public RefreshRate refresh;
    public boolean isInterlaced, isYCbCr, isFullRange;
    public ChromaSubsampling subsampling;
    public ColorSpace colorspace;
    public ColorDepth depth;
    public boolean isHDR;
    public AudioEncoding audio;
    public ChannelArrangement channels;
    public AudioFidelity fidelity;
    public SampleRate samples;
    public boolean isProtected;
    public boolean isCompressed;
    /**
     * Status sits in bits 60-61, outside FORMAT_MASK, so isFormatChanged ignores it. Any status
     * other than STABLE makes toString print only the status.
     */
    public SignalStatus status;
        
    /**
     * Decodes from 0, so width and height are 0 and hasVideo is false; each enum takes whatever
     * its withNumber(0) returns.
     */
    public AvSignal()
    {
    	this(0L);
    }
    
    /**
     * Reads each field with extractBits at its offset. Bits 57-59, 62 and 63 are never read, so
     * two longs that differ only there give equal signals.
     */
    public AvSignal(long number)
    {
    	this.width = extractBits(number, WIDTH_LSB, WIDTH_BITS);
    	this.height = extractBits(number, HEIGHT_LSB, HEIGHT_BITS);
    	this.refresh = RefreshRate.withNumber(extractBits(number, REFRESH_LSB, REFRESH_BITS));
    	this.isInterlaced = extractBits(number, INTERLACED_LSB, 1) != 0;
    	this.isYCbCr = extractBits(number, YCBCR_LSB, 1) != 0;
    	this.isFullRange = extractBits(number, FULL_RANGE_LSB, 1) != 0;
    	this.subsampling = ChromaSubsampling.withNumber(extractBits(number, SUBSAMPLING_LSB, SUBSAMPLING_BITS));
    	this.colorspace = ColorSpace.withNumber(extractBits(number, COLORSPACE_LSB, COLORSPACE_BITS));
    	this.depth = ColorDepth.withNumber(extractBits(number, DEPTH_LSB, DEPTH_BITS));
    	this.isHDR = extractBits(number, HDR_LSB, 1) != 0;
    	this.audio = AudioEncoding.withNumber(extractBits(number, ENCODING_LSB, ENCODING_BITS));
    	this.channels = ChannelArrangement.withNumber(extractBits(number, CHANNELS_LSB, CHANNELS_BITS));
    	this.fidelity = AudioFidelity.withNumber(extractBits(number, FIDELITY_LSB, FIDELITY_BITS));
    	this.samples = SampleRate.withNumber(extractBits(number, SAMPLES_LSB, SAMPLES_BITS));
    	this.isProtected = extractBits(number, DRM_LSB, 1) != 0;
    	this.isCompressed = extractBits(number, DSC_LSB, 1) != 0;
    	this.status = SignalStatus.withNumber(extractBits(number, STATUS_LSB, STATUS_BITS));
    }
    
    
    /**
     * ORs together each field encoded at its offset; the fields do not overlap and encodeBits
     * masks every value. Example: width 1920 and height 1080 give 1920 | 1080 << 14 = 1920 +
     * 17694720 = 17696640 in the low 28 bits.
     */
    public long number()
    {
    	return
    			encodeBits(this.width, WIDTH_LSB, WIDTH_BITS) | 
    			encodeBits(this.height, HEIGHT_LSB, HEIGHT_BITS) |
    			encodeBits(this.refresh.number(), REFRESH_LSB, REFRESH_BITS) |
    			encodeBits(this.isInterlaced ? 1 : 0, INTERLACED_LSB, 1) |
    			encodeBits(this.isYCbCr ? 1 : 0, YCBCR_LSB, 1) |
    			encodeBits(this.isFullRange ? 1 : 0, FULL_RANGE_LSB, 1) |
    			encodeBits(this.subsampling.number(), SUBSAMPLING_LSB, SUBSAMPLING_BITS) |
    			encodeBits(this.colorspace.number(), COLORSPACE_LSB, COLORSPACE_BITS) |
    			encodeBits(this.depth.number(), DEPTH_LSB, DEPTH_BITS) |
    			encodeBits(this.isHDR ? 1 : 0, HDR_LSB, 1) |
    			encodeBits(this.audio.number(), ENCODING_LSB, ENCODING_BITS) |
    			encodeBits(this.channels.number(), CHANNELS_LSB, CHANNELS_BITS) |
    			encodeBits(this.fidelity.number(), FIDELITY_LSB, FIDELITY_BITS) |
    			encodeBits(this.samples.number(), SAMPLES_LSB, SAMPLES_BITS) |
    			encodeBits(this.isProtected ? 1 : 0, DRM_LSB, 1) |
    			encodeBits(this.isCompressed ? 1 : 0, DSC_LSB, 1) |
    			encodeBits(this.status.number(), STATUS_LSB, STATUS_BITS);
    }
    
    public AvSignal video()
    {
    	// Keeps bits 0-42 and 55-56, so protection and DSC travel with the video part; audio
    	// fields and status decode from 0.
    	return new AvSignal(number() & VIDEO_MASK);
    }
    
    public AvSignal resolution()
    {
    	// Keeps only width, height, refresh and interlacing; every other field decodes from 0.
    	return new AvSignal(number() & RESOLUTION_MASK);
    }

    public AvSignal pixelformat()
    {
    	return new AvSignal(number() & PIXELFORMAT_MASK);
    }
    
    public AvSignal audio()
    {
    	// Keeps bits 43-54 only, so hasVideo is false on the result.
    	return new AvSignal(number() & AUDIO_MASK);
    }
    
    public AvSignal withStandardPixelFormat()
    {
    	// Replaces bits 33-42 with the template, giving full range with every other pixel field at
    	// number 0. Resolution, audio, protection, DSC and status are kept.
    	return new AvSignal(number() & ~PIXELFORMAT_MASK | STANDARD_PIXEL_FORMAT.number());
    }    

    public AvSignal withStandardAudioFormat()
    {
    	// Replaces bits 43-54 with the audio template and keeps all the other bits.
    	return new AvSignal(number() & ~AUDIO_MASK | STANDARD_AUDIO_FORMAT.number());
    }    
    
    public static AvSignal withVideoAndAudio(AvSignal video, AvSignal audio)
    {
    	// Takes the video fields, including protection and DSC, from video and the audio fields
    	// from audio; the status bits of both are dropped and become 0.
    	return new AvSignal(video.number() & VIDEO_MASK | audio.number() & AUDIO_MASK);
    }
    

	/**
	 * Shifts the field down and masks it to its width; the int mask widens to a long with zero
	 * upper bits. Example: 14 bits at offset 14 of 17696640 gives 1080.
	 */
	private static int extractBits(long value, int lsb, int bits)
    {
    	return (int)((value >> lsb) & bitMask(bits));
    }
    
    /**
     * Masks before shifting, so an oversized value is truncated rather than spilling into the next
     * field: width 20000 & 16383 = 3616.
     */
    private static long encodeBits(int value, int lsb, int bits)
    {
    	return shiftLeft(value & bitMask(bits), lsb);
    }

    private static long insertBits(long compound, int value, int lsb, int bits)
    {
    	return compound & ~shiftLeft(bitMask(bits), lsb) | encodeBits(value, lsb, bits);
    }
    	

    /**
     * Builds the mask for the field starting at bit field, taking its width from
     * FIELD_BIT_LENGTHS. The & 63 keeps the index inside the 64-entry table, and a position where
     * no field starts gives an empty mask.
     */
    private static long fieldMask(int field)
    {
    	field = field & 63;
    	return shiftLeft(bitMask(FIELD_BIT_LENGTHS[field]), field);
    }

	private static long diff(AvSignal that, AvSignal thiz)
	{
		return diff(that.number(), thiz.number());
	}

	// mask of all fields that differ between the two numbers
   	private static long diff(long number, long actual)
    {
    	// XOR marks every changed bit, and the loop widens each hit to the whole field. Example:
    	// widths 1920 and 1280 XOR to bits 7 and 9, and the result flags all of 0x3FFF.
    	long changed = number ^ actual;
    	long difference = 0L;
    	for (int field = 0; field < 64; ++field)
		{
    		int length = FIELD_BIT_LENGTHS[field];
    		if (length != 0)
    		{
    			long mask = fieldMask(field);
    			if ((changed & mask) != 0L)
    				difference |= mask;
    		}
		}
    	return difference;
    }
    
	@Override
	public AvSignal clone()
	{
		// Round-trips through number(), so the copy has any value wider than its field truncated,
		// for example width 20000 becomes 3616.
		return new AvSignal(number());
	}
	
	
    /**
     * %R prints the standard resolution name or the WxH{i|p}rate form, and %c prints the channel
     * arrangement.
     */
    public static final String STANDARD_SIMPLE_FORMAT = "%R|%c";
    /**
     * Expands to resolution, depth/HDR, RGB or Y'CbCr, subsampling, DSC, color space, range,
     * channels, fidelity, sample rate, audio encoding and HDCP. Parts that do not apply come out
     * empty and leave doubled separators.
     */
    public static final String STANDARD_DETAILED_FORMAT = "%Q|%H|%x|%y|%J|%z|%g|%c|%f|%b|%a|%d";
    public static final char STANDARD_FORMAT_SEPARATOR = '|';
    
    
    public AvSignal(CharSequence resolution)
    {
    	// The default combines the standard pixel and audio formats with all resolution bits at
    	// zero. A text that sets no resolution therefore leaves width 0, and hasVideo is false.
    	this(resolution, AvSignal.withVideoAndAudio(STANDARD_PIXEL_FORMAT, STANDARD_AUDIO_FORMAT));
    }    
    
    
    /**
     * Each pattern must match the whole token, ignoring case. parsepat relies on the number of
     * capturing groups: three with a rate, two without, one for bpp. Named groups count as
     * ordinary groups in groupCount.
     */
    private static final Pattern
    		progressiveRatePattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)p(?<r>\\d+)$", Pattern.CASE_INSENSITIVE),
    		interlacedRatePattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)i(?<r>\\d+)$", Pattern.CASE_INSENSITIVE),
    		dynamicRatePattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)v$", Pattern.CASE_INSENSITIVE),
    		progressivePixelsPattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)px$", Pattern.CASE_INSENSITIVE),
    		progressivePattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)p$", Pattern.CASE_INSENSITIVE),
    		interlacedPattern = Pattern.compile("^(?<w>\\d+)x(?<h>\\d+)i$", Pattern.CASE_INSENSITIVE),
    		bppPattern = Pattern.compile("^(?<b>\\d+)\\s?bpp$", Pattern.CASE_INSENSITIVE);
    		
    
	/**
	 * Resets every slot of res to -1 first, so a failed match never leaves numbers from an earlier
	 * token. It then needs a full match and exactly n groups, and parses them in order. A group
	 * too large for an int, such as a 12-digit width, makes parseInt throw, and the whole match
	 * counts as failed.
	 */
	private static boolean parsepat(CharSequence token, Pattern pattern, int[] res, int n)
	{
		for (int i = 0; i < res.length; ++i)
			res[i] = -1;
		Matcher m = pattern.matcher(token);
		if (!m.matches())
			return false;
		int count = m.groupCount();
		if (count != n)
			return false;
		for (int i = 0, g = 1; i < count; ++i, ++g)
		{
			try
			{
				String s = m.group(g);
				res[i] = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe)
			{
				return false;
			}
		}
		return true; 
	}
	
	
    /**
     * Starts from the default's fields and applies the tokens in order. Each token is tried
     * against groups in this fixed order: resolution, color encoding, range, subsampling, color
     * space, HDR, depth, audio encoding, channels, fidelity, sample rate, protection, compression.
     * The first group that accepts the token wins, and a token no group accepts throws
     * IllegalArgumentException. Every group before protection is skipped once flagged, so a
     * repeated value falls through to the later groups.
     */
    public AvSignal(CharSequence tokens, AvSignal defaultSignal)
    {
    	this(defaultSignal.number());
    	
    	// When Strings.isNothing holds for the tokens, the result carries exactly the default's
    	// fields.
    	if (Strings.isNothing(tokens))
    		return;
    	
    	int length = tokens.length();
    	StringBuilder token = new StringBuilder();
    	token.ensureCapacity(length);
    	
    	// fields already set by an earlier token
    	long flags = 0L;
    	
    	for (int i = 0; i < length;)
    	{
    		// Copies characters up to the next comma or the end, without trimming.
    		token.setLength(0);
    		
    		int k = 0;
    		while (i < length && tokens.charAt(i) != ',')
    		{
    			token.append(tokens.charAt(i++));
    			++k;
    		}
    		// Consumes the comma, so the next pass starts at the following token.
    		if (i < length && tokens.charAt(i) == ',')
    			++i;
    		
    		// Empty tokens, from a leading or doubled comma, are skipped.
    		if (k == 0)
    			continue;
    		
    		// Resolution is tried only while no bit in 0-32 is flagged. Every matching branch
    		// flags one of those bits, so only the first resolution token is taken; a second one
    		// falls through to the other groups.
    		if ((flags & RESOLUTION_MASK) == 0L)
    		{
    			int[] out = new int[3];
        		
    			final int FLAG_00_IX_WID = 1, FLAG_01_IX_HEI = 2, FLAG_02_IX_FRQ = 4;
    			
    			byte flagx = 0;
    			// The rate forms set width, height and refresh. The v form sets a dynamic refresh,
    			// and the px form sets only width and height, leaving refresh and interlacing from
    			// the default.
    			if (parsepat(token, progressiveRatePattern, out, 3))
    			{
    				flagx = FLAG_02_IX_FRQ | FLAG_01_IX_HEI | FLAG_00_IX_WID;
    			    this.isInterlaced = false;
    			    flags |= 1L << INTERLACED_LSB;
    			}
    			else
    			if (parsepat(token, interlacedRatePattern, out, 3))
    			{
    				flagx = FLAG_02_IX_FRQ | FLAG_01_IX_HEI | FLAG_00_IX_WID;
    				this.isInterlaced = true;
    			    flags |= 1L << INTERLACED_LSB;
    			}
    			else
    			if (parsepat(token, dynamicRatePattern, out, 2))
    			{
    				flagx = FLAG_01_IX_HEI | FLAG_00_IX_WID;
    				this.isInterlaced = false;
    				this.refresh = RefreshRate.DYNAMIC;
    			    flags |= 1L << INTERLACED_LSB;
    			    // Flags the whole refresh field here because the v form carries no rate
    			    // number.
    			    flags |= shiftLeft(bitMask(REFRESH_BITS), REFRESH_LSB);
    			}
    			else
    			if (parsepat(token, progressivePixelsPattern, out, 2))
    				flagx = FLAG_01_IX_HEI | FLAG_00_IX_WID;
    			else
    			if (parsepat(token, progressivePattern, out, 2))
    			{
    				flagx = FLAG_01_IX_HEI | FLAG_00_IX_WID;
    				this.isInterlaced = false;
    				flags |= 1L << INTERLACED_LSB;
    			}
    			else
    			if (parsepat(token, interlacedPattern, out, 2))
    			{
    				flagx = FLAG_01_IX_HEI | FLAG_00_IX_WID;
    				this.isInterlaced = true;
    				flags |= 1L << INTERLACED_LSB;
    			}
    			else
    			{
    				// A token that matches no pattern is looked up as a standard resolution name.
    				// NONE means it is not one, and the token goes on to the later groups.
    				StandardVideoResolution standard = StandardVideoResolution.withName(token);
    				if (standard != StandardVideoResolution.NONE)
					{
    					// Copies width, height, refresh and protection, forces progressive, and
    					// flags the whole resolution block and protection. A later protection
    					// token still overrides this, because those checks ignore the flags.
    					AvSignal sig = standard.signal();
    					this.width = sig.width;
    					this.height = sig.height;
    					this.refresh = sig.refresh;
    				    this.isInterlaced = false;
    				    this.isProtected = sig.isProtected;
    				    flags |= 1L << INTERLACED_LSB;
        				flags |= RESOLUTION_MASK;
    				    flags |= 1L << DRM_LSB;
    					continue;
					}
    			}
    			
    			if ((flagx & FLAG_00_IX_WID) != 0)
    			{
    				// Width must be 1-16383 to fit its 14 bits; 0 or 16384 throws here rather than
    				// being truncated later by number().
    				if (out[0] > 0 && out[0] < (1 << WIDTH_BITS))
    				{
    					this.width = out[0];
        			    flags |= shiftLeft(bitMask(WIDTH_BITS), WIDTH_LSB);
    				}
    				else
    					throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid width (%d) in %s", out[0], token));
    			}
    			if ((flagx & FLAG_01_IX_HEI) != 0)
    			{
    				// Same 1-16383 range for the 14-bit height.
    				if (out[1] > 0 && out[1] < (1 << HEIGHT_BITS))
    				{
    					this.height = out[1];
        			    flags |= shiftLeft(bitMask(HEIGHT_BITS), HEIGHT_LSB);
    				}
    				else
    					throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid height (%d) in %s", out[1], token));
    			}
    			if ((flagx & FLAG_02_IX_FRQ) != 0)
    			{
    				int hz = out[2];
        			// Accepts 1-480 Hz. 25, 30, 50 and 60 map exactly, and any other value maps
        			// only to below or above 60: 24 gives OTHER_LESS_THAN_60_Hz and 120 gives
        			// OTHER_GREATER_THAN_60_Hz, so the exact number is lost.
        			if (hz >= 1 && hz <=  0x1E0)
        			{
        			    if (hz == 60)
        				    this.refresh = RefreshRate._60_Hz;
        			    else if (hz == 50)
        				    this.refresh = RefreshRate._50_Hz;
        			    else if (hz == 30)
        				    this.refresh = RefreshRate._30_Hz;
        			    else if (hz == 25)
        				    this.refresh = RefreshRate._25_Hz;
        			    else if (hz < 60)
        				    this.refresh = RefreshRate.OTHER_LESS_THAN_60_Hz;
        			    else
        				    this.refresh = RefreshRate.OTHER_GREATER_THAN_60_Hz;
        			    
        			    flags |= shiftLeft(bitMask(REFRESH_BITS), REFRESH_LSB);
        			}
    				else
    					throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid refresh rate (%d) in %s", out[2], token));
    			}
    			// A pattern match ends the token here; only a token that matched nothing reaches
    			// the checks below.
    			if (flagx != 0)
    				continue;
            }
            
    		
			// color encoding
    		if ((flags & (0x1L << YCBCR_LSB)) == 0L )
			{
	    		if (Strings.matches(token, "Y'CbCr", "YCbCr", "YCC", "YUV"))
	    		{
				    this.isYCbCr = true;
				    flags |= 0x1L << YCBCR_LSB;
	    			continue;
	    		}
	    		else
	    		if (Strings.matches(token, "RGB"))
	    		{
				    this.isYCbCr = false;
				    flags |= 0x1L << YCBCR_LSB;
	    			continue;
	    		}
			}

			if ((flags & (0x1L << FULL_RANGE_LSB)) == 0L)
			{
	    		if (Strings.matches(token, "full", "fullrange", "full range"))
	    		{
				    this.isFullRange = true;
				    flags |= 0x1L << FULL_RANGE_LSB;
	    			continue;
	    		}
	    		else
	    		if (Strings.matches(token, "limited", "limitedrange", "limited range", "limit", "limt"))
	    		{
				    this.isFullRange = false;
				    flags |= 0x1L << FULL_RANGE_LSB;
	    			continue;
	    		}
			}
    		
    		
			ChromaSubsampling subsampling;
    		// A withName result of OTHER means no match, so OTHER can never be chosen from text.
    		// Testing only the lowest bit is enough because each group flags its whole field at
    		// once.
    		if ((flags & (0x1L << SUBSAMPLING_LSB)) == 0L && (subsampling = ChromaSubsampling.withName(token)) != ChromaSubsampling.OTHER)
    		{
    			this.subsampling = subsampling;
    			flags |= shiftLeft(bitMask(SUBSAMPLING_BITS), SUBSAMPLING_LSB);
    			continue;
    		}
    		
    		ColorSpace colorspace;
    		if ((flags & (0x1L << COLORSPACE_LSB)) == 0L && (colorspace = ColorSpace.withName(token)) != ColorSpace.OTHER)
    		{
    			this.colorspace = colorspace;
    			flags |= shiftLeft(bitMask(COLORSPACE_BITS), COLORSPACE_LSB);
    			continue;
    		}
    		
    		
    		if ((flags & (0x1L << HDR_LSB)) == 0)
    		{
    			// hdr10 also sets 10-bit depth and flags the depth field, so a later bpp token
    			// skips the depth group.
    			if (Strings.matches(token, "hdr10"))
    			{
    				this.depth = ColorDepth._10_BIT;
    				this.isHDR = true;
    				flags |= shiftLeft(bitMask(DEPTH_BITS), DEPTH_LSB);
    				flags |= 0x1L << HDR_LSB;
    				continue;
    			}
    			if (Strings.matches(token, "hdr"))
    			{
    				this.isHDR = true;
    				flags |= 0x1L << HDR_LSB;
    				continue;
    			}
    			if (Strings.matches(token, "sdr"))
    			{
    				this.isHDR = false;
    				flags |= 0x1L << HDR_LSB;
    				continue;
    			}
    		}
    		
    		// Depth comes from a bits-per-pixel figure: 24, 30 and 36 map to 8, 10 and 12 bit. Any
    		// larger multiple of 8, such as 48, gives GREATER_THAN_12_BIT, and any other number,
    		// such as 32, throws.
    		if ((flags & (0x1L << DEPTH_LSB)) == 0)
    		{
    			int[] ib = new int[1];
        		if (parsepat(token, bppPattern, ib, 1))
    			{
        			if (ib[0] == 24)
        			{
        				this.depth = ColorDepth._8_BIT;
        				flags |= shiftLeft(bitMask(DEPTH_BITS), DEPTH_LSB);
        				continue;
        			}
    				else
    				if (ib[0] == 30)
    				{
    					this.depth = ColorDepth._10_BIT;
    					flags |= shiftLeft(bitMask(DEPTH_BITS), DEPTH_LSB);
    					continue;
    				}
    				else
    				if (ib[0] == 36)
    				{
    					this.depth = ColorDepth._12_BIT;
    					flags |= shiftLeft(bitMask(DEPTH_BITS), DEPTH_LSB);
    					continue;
    				}
    				else
    				if (ib[0] > 36 && (ib[0] & 0x7) == 0)
    				{
    					this.depth = ColorDepth.GREATER_THAN_12_BIT;
    					flags |= shiftLeft(bitMask(DEPTH_BITS), DEPTH_LSB);
    					continue;
    				}
    				else
    					throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid RT color depth %d in: %s", ib[0], token));
    			}
    		}


    		AudioEncoding format;
    		// For the audio groups a withName result of OTHER or NONE means the token is not a
    		// name of that kind.
    		if ((flags & (0x1L << ENCODING_LSB)) == 0 && (format = AudioEncoding.withName(token)) != AudioEncoding.OTHER)
    		{
    			this.audio = format;
    			flags |= shiftLeft(bitMask(ENCODING_BITS), ENCODING_LSB);
    			continue;
    		}
    		
    		ChannelArrangement arrangement;
    		if ((flags & (0x1L << CHANNELS_LSB)) == 0 && (arrangement = ChannelArrangement.withName(token)) != ChannelArrangement.NONE)
    		{
    			this.channels = arrangement;
    			flags |= shiftLeft(bitMask(CHANNELS_BITS), CHANNELS_LSB);
    			continue;
    		}

    		AudioFidelity fidelity;
    		if ((flags & (0x1L << FIDELITY_LSB)) == 0 && (fidelity = AudioFidelity.withName(token)) != AudioFidelity.NONE)
    		{
    			this.fidelity = fidelity;
    			flags |= shiftLeft(bitMask(FIDELITY_BITS), FIDELITY_LSB);
    			continue;
    		}

    		SampleRate samples;
    		if ((flags & (0x1L << SAMPLES_LSB)) == 0 && (samples = SampleRate.withName(token)) != SampleRate.NONE)
    		{
    			this.samples = samples;
    			flags |= shiftLeft(bitMask(SAMPLES_BITS), SAMPLES_LSB);
    			continue;
    		}
    		
    		
    		// content protection scheme
    		if (Strings.matches(token, "hdcp", "+hdcp", "drm", "+drm", "protected"))
    		{
				this.isProtected = true;
				flags |= 0x1L << DRM_LSB;
				continue;
    		}

    		if (Strings.matches(token, "nohdcp", "-hdcp", "nodrm", "-drm", "unprotected"))
    		{
				this.isProtected = false;
				flags |= 0x1L << DRM_LSB;
				continue;
    		}
    		
    		
    		if (Strings.matches(token, "dsc", "+dsc", "compressed"))
    		{
				this.isCompressed = true;
				flags |= 0x1L << DSC_LSB;
				continue;
    		}

    		if (Strings.matches(token, "nodsc", "-dsc", "uncompressed"))
    		{
				this.isCompressed = false;
				flags |= 0x1L << DSC_LSB;
				continue;
    		}
    		
    		throw new IllegalArgumentException("Unrecognized RT token: " + token);
    	}
    }
    
    /**
     * Writes only the fields whose bits differ between this signal and actual, using this signal's
     * values; equal signals give an empty string.
     */
    public String rt(AvSignal actual)
    {
    	return rt(diff(this, actual));
    }

    /**
     * Passes all bits set, so every field is written that hasVideo and hasAudio allow.
     */
    public String rt()
    {
    	@SuppressWarnings("unused")
		long n = number();
    	
    	return rt(-1L);
    }
    
    /**
     * Appends comma-separated tokens, one for each flagged field. Video fields are written only
     * when hasVideo holds and audio fields only when hasAudio holds, while protection is written
     * either way. Each field is tested by its lowest bit, which works because diff and -1 always
     * flag whole fields.
     */
    private String rt(long flags)
    {
    	StringBuilder value = new StringBuilder();
    	if (hasVideo())
    	{
    		// The resolution is written when any of width, height, refresh and interlacing is
    		// flagged.
    		if ((flags & RESOLUTION_MASK) != 0L)
    		{
    			if (value.length() > 0)
    				value.append(',');
    			// Written whenever any bit in 0-32 is flagged, so a change in interlacing alone
    			// writes the whole lowercased %R resolution.
    			value.append(Strings.toLowerCase(format(this, "%R", new StringBuilder())));
    		}
    		
    		// 33: color encoding (0 = rgb | 1 = ycbcr)      
    		if ((flags & 0x1L << YCBCR_LSB) != 0L)
    		{
    			if (value.length() > 0)
    				value.append(',');
    			value.append(this.isYCbCr ? "ycbcr" : "rgb");
    		}
    		
    		// 34: y'cbcr range (0 = limited | 1 = full)      
    		if ((flags & (0x1L << FULL_RANGE_LSB)) != 0L)
    		{
    			if (value.length() > 0)
    				value.append(',');
    			value.append(this.isFullRange ? "full" : "limited");
    		}
    		
            
			// 35-36: chroma subsampling
    		if ((flags & 0x1L << SUBSAMPLING_LSB) != 0L)
	        {
				if (value.length() > 0)
					value.append(',');
		        value.append(this.subsampling.rt());
	        }
            
			// 37-39: color space
    		if ((flags & 0x1L << COLORSPACE_LSB) != 0L && this.colorspace != ColorSpace.OTHER)
    		{
    			// Nothing is written for OTHER or when rt() returns null.
    			String rt = this.colorspace.rt();
    			if (rt != null)
    			{
    				if (value.length() > 0)
    					value.append(',');
    				value.append(rt);
    			}
    		}
    		
    		// 40-41: color depth      
			// 42: hdr flag (0 = sdr | 1 = hdr)
    		if ((flags & 0x1L << DEPTH_LSB) != 0L && (flags & 0x1L << HDR_LSB) != 0L && this.isHDR && this.depth == ColorDepth._10_BIT)
    		{
				if (value.length() > 0)
					value.append(',');
    			value.append("hdr10");
    		}
    		else
    		{
    			if ((flags & 0x1L << DEPTH_LSB) != 0L)
    			{
    				String rt = this.depth.rt();
        			if (rt != null)
        			{
        				if (value.length() > 0)
        					value.append(',');
        				value.append(rt);
        			}
    			}

    			if ((flags & 0x1L << HDR_LSB) != 0L)
				{
					if (value.length() > 0)
						value.append(',');
					value.append(this.isHDR ? "hdr" : "sdr");
				}
    		}
    		
			// 56: dsc flag (0 = off | 1 = on)
    		if ((flags & 0x1L << DSC_LSB) != 0L)
	        {
				if (value.length() > 0)
					value.append(',');
		        // Writes +dsc or uncompressed, never the other spellings the parser accepts.
		        value.append(this.isCompressed ? "+dsc" : "uncompressed");
	        }
    	}
    	
    	// 43-45: audio encoding format
    	// 46-48: audio channel arrangement
    	// 49-51: audio fidelity
    	// 52-54: audio sample rate
    	if (hasAudio())
    	{
    		if ((flags & (0x1L << ENCODING_LSB)) != 0L)
    		{
    			String rt = this.audio.rt();
    			if (rt != null)
    			{
    				if (value.length() > 0)
    					value.append(',');
    				value.append(rt);
    			}
    		}
    		
    		if ((flags & (0x1L << CHANNELS_LSB)) != 0L)
    		{
    			String rt = this.channels.rt();
    			if (rt != null)
    			{
					if (value.length() > 0)
						value.append(',');
    				value.append(rt);
    			}
    		}

    		if ((flags & (0x1L << FIDELITY_LSB)) != 0L)
    		{
    			String rt = this.fidelity.rt();
    			if (rt != null)
    			{
					if (value.length() > 0)
						value.append(',');
    				value.append(rt);
    			}
    		}
    		
    		if ((flags & (0x1L << SAMPLES_LSB)) != 0L)
    		{
    			String rt = this.samples.rt();
    			if (rt != null)
    			{
					if (value.length() > 0)
						value.append(',');
    				value.append(rt);
    			}
    		}
    	}
    				
    	// 55: content protection flag (0 = off | 1 = on)
    	if ((flags & (0x1L << DRM_LSB)) != 0L)
		{
			if (value.length() > 0)
				value.append(',');
			// Writes +hdcp or unprotected, even when the signal has neither video nor audio.
			value.append(this.isProtected ? "+hdcp" : "unprotected");
		}
		
    	
    	return value.toString();
    }

    
    public String definition()
    {
    	int h = this.height;
    	
    	// Classifies by height alone: below 1 gives "", below 720 SD, below 1080 HD, below 2160
    	// FHD, otherwise UHD. Example: 1080 gives FHD and 2160 gives UHD.
    	return h < 1  ? "" : h < 720  ? "SD" : h < 1080 ? "HD" : h < 2160 ? "FHD" : "UHD";
    }
    
    
    public boolean hasVideo()
    {
    	// Interlacing, pixel format and status play no part here.
    	return width > 0
    			&& height > 0
    			&& refresh != RefreshRate.NONE
    			;
    }
    
    public boolean hasAudio()
    {
    	// Fidelity is required only for LPCM, and the sample rate is not checked.
    	return audio != AudioEncoding.NONE && channels != ChannelArrangement.NONE &&
    			(audio != AudioEncoding.LPCM || fidelity != AudioFidelity.NONE);
    }
    
    public int audioBitrate()
    {
    	// Multiplies channel count, sample frequency and bits per sample; gives 0 when hasAudio is
    	// false.
    	return hasAudio() ? channels.count() * samples.frequency() * fidelity.bits() : 0;
    }
    
    
    public String toString(CharSequence standard, char refImage, char primaImage)
    {
    	StringBuilder sb = toString(this, standard, new StringBuilder());
    	// drop leading and repeated separators
    	for (int i = 0; i < sb.length(); ++i)
    	{
    		char c = sb.charAt(i);
    		if (c != refImage)
    			continue;
    		// A separator stays only when it is not first and follows a non-separator. After a
    		// delete, i steps back so the character that moved into place is checked. Example:
    		// "|a||b|" becomes "a|b|", and the trailing separator is kept.
    		if (i != 0 && sb.charAt(i - 1) != refImage)
    			continue;
    		sb.deleteCharAt(i);
    		--i;
    	}
    	// Every remaining separator then becomes primaImage; with a space, "a|b|" becomes "a b ".
    	for (int i = 0; i < sb.length(); ++i)
    		if (sb.charAt(i) == refImage)
    			sb.setCharAt(i, primaImage);
    	return sb.toString();
    }
    
    public String toString(CharSequence signalFormat)
    {
    	return toString(this, signalFormat, new StringBuilder()).toString();
    }

    private static StringBuilder toString(AvSignal signal, CharSequence signalFormat, StringBuilder result)
    {
    	SignalStatus status = signal.status;
    	// A status other than STABLE replaces the whole output with the status display; an empty
    	// format gives an empty result.
    	if (status != SignalStatus.STABLE)
    	{
    		result.append(status.display());
    		return result;
    	}
    	
    	if (signalFormat.length() == 0)
    		return result;
    	
    	return format(signal, signalFormat, result);
    }
    
    /**
     * Copies characters and expands %-specifiers. Most video letters print nothing without
     * hasVideo, and audio letters nothing without hasAudio, while %s and %d always apply. A lone %
     * at the end is kept, and an unknown letter is copied with its %, so %% stays %%.
     */
    private static StringBuilder format(AvSignal signal, CharSequence signalFormat, StringBuilder result)
    {
    	int length = signalFormat.length();
		for (int i = 0; i < length; ++i)
		{
			char c = signalFormat.charAt(i);
			if (c == '%')
			{
				if (++i >= length)
				{
					result.append('%');
					break;
				}
				
				c = signalFormat.charAt(i);
				switch (c)
				{
				case 'Q':
					if (signal.hasVideo())
						result.append(String.format(Locale.ROOT, "%dx%d%c%d", signal.width, signal.height, signal.isInterlaced ? 'i' : 'p', signal.refresh.frequency() / 1000));
					break;
				case 'R':
					if (signal.hasVideo())
					{
						// Uses the standard's display name and falls back to the %Q form when
						// StandardVideoResolution.of returns null; %S prints nothing in that case.
						StandardVideoResolution standard = StandardVideoResolution.of(signal);
						if (standard != null)
							result.append(standard.display());
						else
							result.append(String.format(Locale.ROOT, "%dx%d%c%d", signal.width, signal.height, signal.isInterlaced ? 'i' : 'p', signal.refresh.frequency() / 1000));
					}
					break;
				case 'S':
					if (signal.hasVideo())
					{
						StandardVideoResolution standard = StandardVideoResolution.of(signal);
						if (standard != null)
							result.append(standard.display());
					}
					break;

				case 'w':
					if (signal.hasVideo())
						result.append(Integer.toString(signal.width));
					break;
					
				case 'h':
					if (signal.hasVideo())
						result.append(Integer.toString(signal.height));
					break;
					
				case 'i':
					if (signal.hasVideo())
						result.append(signal.isInterlaced ? 'i' : 'p');
					break;
					
				case 'N':
					if (signal.hasVideo())
						result.append(Integer.toString(signal.refresh.frequency() / 1000));
					break;
					
				case 'r':
					if (signal.hasVideo())
						result.append(signal.refresh.display());
					break;

				case 'g':
					if (signal.hasVideo())
						result.append(signal.isFullRange ? "Full" : "Limited");
					break;
					
				case 'k':
					if (signal.hasVideo())
						result.append(signal.depth.display());
					break;
					
				case 'H':
					if (signal.hasVideo())
					{
						ColorDepth depth = signal.depth;
						// 10-bit HDR gives HDR10 and 8-bit SDR gives SDR; any other pair prints
						// the depth display followed by HDR or SDR.
						if (depth == ColorDepth._10_BIT && signal.isHDR)
							result.append("HDR10");
						else if (depth == ColorDepth._8_BIT && !signal.isHDR)
							result.append("SDR");
						else
						{
							result.append(depth.display()).append(' ').append(signal.isHDR ? "HDR" : "SDR");
						}
					}
					break;
					
				case 'j':
					if (signal.hasVideo())
						result.append(signal.isHDR ? "HDR" : "SDR");
					break;
					
				case 'L':
					if (signal.hasVideo())
						result.append(Integer.toString(signal.depth.bpp() / 3));
					break;
					
				case 'K':
					if (signal.hasVideo())
						result.append(Integer.toString(signal.depth.bpp()));
					break;
					
				case 'x':
					if (signal.hasVideo())
						result.append(signal.isYCbCr ? "Y'CbCr" : "RGB");
					break;
					
				case 'y':
					if (signal.hasVideo())
						result.append(signal.subsampling.display());
					break;
					
				case 'J':
					// Prints DSC only when compressed, and nothing otherwise.
					if (signal.hasVideo() && signal.isCompressed)
						result.append("DSC");
					break;
					
				case 'z':
					if (signal.hasVideo())
						result.append(signal.colorspace.display());
					break;
					
				case 'f':
					if (signal.hasAudio()
							&& signal.fidelity != AudioFidelity.NONE)
						result.append(signal.fidelity.display());
					break;
					
				case 'b':
					if (signal.hasAudio()
							&& signal.samples != SampleRate.NONE)
						result.append(signal.samples.display());
					break;
					
				case 's':
					result.append(signal.status.display());
					break;
					
				case 'c':
					if (signal.hasAudio()
							&& signal.channels != ChannelArrangement.NONE)
						result.append(signal.channels.display());
					break;
					
				case 'a':
					if (signal.hasAudio())
						result.append(signal.audio.display());
					break;
					
				case 'd':
					if (signal.isProtected)
						result.append("HDCP");
					break;
					
				default:
					result.append('%').append(c);
					break;
				}
				continue;
			}
			result.append(c);
		}
		return result;
    }
    

    @Override
    public String toString()
	{
    	// Uses the detailed format and turns the '|' separators into spaces after the empty parts
    	// are dropped.
    	return toString(STANDARD_DETAILED_FORMAT, STANDARD_FORMAT_SEPARATOR, ' ');
	}
    
    

    @Override
    public int hashCode()
    {
        // Hashes the packed number, consistent with equals between two AvSignal instances.
        return Long.hashCode(number());
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equal packed numbers, status included, mean equal signals; a Number is compared by its
        // longValue against the packed number.
        if (obj instanceof AvSignal)
            return number() == ((AvSignal)obj).number();
        if (obj instanceof Number)
            return number() == ((Number)obj).longValue();
        return false;
    }
    
    @Override
    public int compareTo(AvSignal that)
    {
        // Orders by the packed number, which is never negative because bits 62-63 stay clear.
        // Status is therefore most significant, then DSC, protection and the audio fields, and
        // width is least significant.
        return Long.compare(this.number(), that.number());
    }
    
    
	private static int cealines(int width, int height)
	{
		if (width == 720 && height == 480)
			return 480;
		if (width == 1280 && height == 720)
			return 720;
		if (width == 1920 && height == 1080)
			return 1080;
		if (width == 3840 && height == 2160)
			return 2160;
		return 0;
	}
	
    public boolean isStatusChanged(AvSignal update)
	{
		// Compares only the status constants.
		return this.status != update.status;
	}
    
	public boolean isFormatChanged(AvSignal update)
	{
		// Compares bits 0-56, so a change in status alone reports false.
		return (number() & FORMAT_MASK) != (update.number() & FORMAT_MASK);
	}
    
    public boolean isSizeChanged(AvSignal update)
	{
		// Compares width and height only, so refresh or interlacing changes are not seen.
		return (number() & SIZE_MASK) != (update.number() & SIZE_MASK);
	}
    
    
    private static int bitMask(int length)
    {
    	// Returns length ones as an int, which is valid up to 30 bits and covers every field here
    	// (at most 14); length 0 gives 0.
    	return (1 << length) - 1;
    }
    
    
    private static long shiftLeft(long value, int shift)
    {
    	// Shifts a long, so fields above bit 31 land in place; an int shift there would wrap
    	// modulo 32.
    	return value << shift;
    }
}

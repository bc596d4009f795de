/*
 * Wraps an Android MediaCodec AVC or HEVC decoder that is built lazily from per-frame parameters
 * and either renders to a SurfaceTexture or copies decoded bytes out. NewDecoder hands out
 * instances from a static table of sixteen slots by index, and DestoryDecoder frees them. Each
 * frame first goes through RefreshParams, which may close the codec when the size changes. When no
 * codec exists, InitMediaDec starts one, trying several colour formats; otherwise DequeueInputData
 * feeds the frame, and then InputData renders the output or Decode copies it through setDecResult.
 * CloseDec resets the codec state so that the next qualifying frame rebuilds it.
 */
package com.lib.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class XMediaDec {
	static final String TAG = "DEC_LOG";
	public final static int E_DEC_ERROR_INIT = -1000;
	public final static int E_DEC_OK        = 0;
	public final static int E_DEC_ERROR_START = -1;
	public final static int E_DEC_ERROR_GET_INPUT = -2;
	public final static int E_DEC_ERROR_INPUT = -3;
	public final static int E_DEC_ERROR_OUTPUT = -4;
	private MediaCodec _dec = null;
	private ByteBuffer[] _inputBuffers = null;
	private ByteBuffer[] _outBuffers = null;
	private MediaCodec.BufferInfo _outBufInfo = new MediaCodec.BufferInfo();
	private int _nWidth = 0;
	private int _nHeight = 0;
	private SFrameInfo _frameInfo = new SFrameInfo();
	/**
	 * Stays true across calls once RefreshParams sets it; CloseDec, a failed start or a missing
	 * input buffer clears it, after which frames are refused until one meets the start condition
	 * again.
	 */
	private boolean _bFoundIFrame = false;
	/**
	 * Reused output copy that only grows, so it can be longer than the latest frame, whose byte
	 * count is in pDecResult[4].
	 */
	byte[] _pOutBuf = null;
	int _nDecType = -1;
	int _nDecFrameCount = 0;
	int _nFrameRate = 25;
	private SurfaceTexture _videoTexture = null;
	int _nColorFormat = 0;
	/**
	 * Zero means the output format has not been read since the codec was last started;
	 * setDecResult relies on this.
	 */
	int _nKeyWidth = 0;
	int _nKeyHeight = 0;

	static final int N_MAX_DECODER_SIZE = 16;
	/**
	 * Slots are guarded by synchronizing on the array itself; each index returned by NewDecoder
	 * names one slot.
	 */
	static XMediaDec[] s_dec = new XMediaDec[N_MAX_DECODER_SIZE];
	public XMediaDec(){
		System.out.println("decoder new XMediaDec");
	}
	/**
	 * Returns the first free slot index, or -1 when DecoderManaer.IsEnableHDec() is false or all
	 * sixteen slots are taken.
	 */
	public static int NewDecoder() {
		synchronized (s_dec) {
			if(!DecoderManaer.IsEnableHDec()) {
				return -1;
			}
			for(int i=0; i<N_MAX_DECODER_SIZE; i++) {
				if(s_dec[i] == null) {
					s_dec[i] = new XMediaDec();
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Out-of-range or empty indexes are ignored; otherwise the codec is closed before the slot is
	 * freed for reuse.
	 */
	public static void DestoryDecoder(int nIndex) {
		synchronized (s_dec) {
			if(nIndex > -1 && nIndex < N_MAX_DECODER_SIZE) {
				if(s_dec[nIndex] != null) {
					s_dec[nIndex].CloseDec();
					s_dec[nIndex] = null;
				}
			}
		}
	}
	
	/**
	 * Looks the slot up without locking or checks, so nDecIndex must be a live index from
	 * NewDecoder.
	 */
	public static byte[] Decode(int nDecIndex, int[] pDecResult,
			int[] pFrmInfoParam, byte[] pData){
		return s_dec[nDecIndex].Decode(pDecResult, pFrmInfoParam, pData);
	}
	public int GetWidth() {
		return _nWidth;
	}
	public int GetHeight() {
		return _nHeight;
	}
	public void SetSurfacTexture(SurfaceTexture vTexture) {
		_videoTexture = vTexture;
	}
	/**
	 * Width and height come from params[9] and params[10] only when both are positive and
	 * params[1] is 1 with params[2] 0. A changed size closes the codec, so the caller's null-codec
	 * check rebuilds it at the new size: running at 1280x720 and receiving 1920x1080 closes the
	 * codec and stores 1920x1080.
	 */
	private int RefreshParams(int[] pFrmInfoParam){
		// pFrmInfoParam must be at least as long as _frameInfo.params.
		System.arraycopy(pFrmInfoParam, 0, _frameInfo.params, 0, _frameInfo.params.length);
		if(_frameInfo.params[9] > 0 && _frameInfo.params[10] > 0) {
			if(_frameInfo.params[1] == 1 && _frameInfo.params[2] == 0) {
				if(_nWidth != _frameInfo.params[9] || _nHeight != _frameInfo.params[10]){
					CloseDec();
					_nWidth =  _frameInfo.params[9];
					_nHeight = _frameInfo.params[10];
				}
				// A non-positive rate keeps the previous value, 25 at first.
				if(_frameInfo.params[11] > 0) {
					_nFrameRate = _frameInfo.params[11];
				}
				_bFoundIFrame =  true;
			}
		}
		// Frames before the first qualifying one, or after the flag was cleared, return -1 without
		// touching the codec.
		if(!_bFoundIFrame){
			return -1;
		}
		return E_DEC_OK;
	}
	// Tries each colour format in turn until the decoder yields output within one second.
	private int InitMediaDec(int[] pDecResult,  byte[] pData){
		int nRets = E_DEC_ERROR_START;
		Surface vSurFace = null;
		if(_videoTexture != null) {
			vSurFace = new Surface(_videoTexture);
		}
		// The -1 entry makes StartDec leave KEY_COLOR_FORMAT unset, so the codec picks its own
		// format.
		final int colorFormat[] = {
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
				-1,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
		};
		int nTryTimes = 0;

		while(nTryTimes < colorFormat.length) {
			int nGetInputTimes = 0;
			nRets = E_DEC_ERROR_START;
			try {
				// params[15] is the decoder type, and 3 selects HEVC. A failed start yields -1001
				// and skips the -1000 offset added below.
				if(StartDec(vSurFace, _frameInfo.params[15], colorFormat[nTryTimes]) < 0) {
					_bFoundIFrame = false;
					System.out.println("decoder StartDec Error");
					nRets = E_DEC_ERROR_INIT -1;
					CloseDec();
					nTryTimes++;
					continue;
				}
				long oldTimes = System.currentTimeMillis();
				// Within one second, the same pData is queued up to 25 times while polling for the
				// first output buffer; the first output buffer ends the attempt whether or not it
				// is usable.
				while (true) {
					long currTime = System.currentTimeMillis();
					if (currTime-oldTimes < 1000) {
						if(nGetInputTimes<25) {
							nRets = E_DEC_ERROR_INPUT;
							int nInputIndex = _dec.dequeueInputBuffer(0);
							int nNaluSize = pData.length;
							if (nInputIndex >= 0) {
								ByteBuffer vInputBuf = _inputBuffers[nInputIndex];
								vInputBuf.clear();
								vInputBuf.put(pData, 0, nNaluSize);
								++_nDecFrameCount;
								_dec.queueInputBuffer(nInputIndex, 0, nNaluSize, 200000, 0);
								nGetInputTimes++;
							}
						}
						nRets = E_DEC_ERROR_OUTPUT;
						int nOutputIndex = _dec.dequeueOutputBuffer(_outBufInfo, 10000);
				
						if (nOutputIndex < 0) {
							Thread.sleep(10);
						}else {
							// With a null pDecResult (the InputData path), any output counts and
							// is rendered to the surface; otherwise only a successful byte copy
							// counts, and the buffer is released without rendering.
							if(pDecResult == null
									|| setDecResult(pDecResult, _dec.getOutputBuffer(nOutputIndex)) > 0){
								nRets = E_DEC_OK;
							}
							_dec.releaseOutputBuffer(nOutputIndex, pDecResult == null);
							break;
						}
					}
					else {
						break;
					}
				}
				if(nRets == E_DEC_OK) {
					return nRets;
				}
				// A timeout or unusable output closes this codec before the next colour format is
				// tried.
				CloseDec();
			} catch (Exception e) {
				System.out.println("decoder-->hard:"+nRets+"Error:"+e.toString());
				_bFoundIFrame = false;
				CloseDec();
			}
			System.out.println("decoder Rsult:"+nRets);
			// Failures carry the -1000 offset, so a timeout after output polling gives -4 + -1000
			// = -1004; only the last attempt's code is returned.
			if(nRets != E_DEC_OK) {
				nRets += E_DEC_ERROR_INIT;
			}
			nTryTimes++;
		}
		// Runs once every attempt has failed, so no later attempt uses a released Surface.
		if(vSurFace != null) {
			vSurFace.release();
		}
		return nRets;
	}
	/**
	 * Waits up to 0.4 s for an input slot. If none frees up, pending outputs are discarded
	 * unrendered and _bFoundIFrame is cleared, so later frames are refused until their parameters
	 * qualify again.
	 */
	private int DequeueInputData( byte[] pData){
		
		int nInputIndex = _dec.dequeueInputBuffer(400000);
		
		if(nInputIndex<0){
			while(true) {
				int nOutputIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0);
				if(nOutputIndex < 0) {
					break;
				}
				_dec.releaseOutputBuffer(nOutputIndex, false);
			}
			_bFoundIFrame = false;
			return E_DEC_ERROR_INPUT;
		}
		else {
			int nNaluSize = pData.length;
			ByteBuffer vInputBuf = _inputBuffers[nInputIndex];
			vInputBuf.clear();
			vInputBuf.put(pData, 0, nNaluSize);
			++_nDecFrameCount;
			_dec.queueInputBuffer(nInputIndex, 0, nNaluSize, 0, 0);
		}
		return E_DEC_OK;
	}

	/**
	 * Surface path: queues one frame, waits up to 20 ms for output, then renders every output
	 * buffer that is ready without waiting further. Exceptions return -3.
	 */
	public int InputData(int[] pFrmInfoParam, byte[] pData)	{
		int nRets = 0;
		nRets = RefreshParams(pFrmInfoParam);
		if(nRets != E_DEC_OK) {
			return nRets;
		}
		if(_dec == null) {
			// Passing null makes InitMediaDec accept any output and render it.
			nRets = InitMediaDec(null, pData);
			if( nRets != E_DEC_OK){
				return nRets;
			}
		}
		try {

			nRets = DequeueInputData(pData);
			if(nRets != E_DEC_OK) {
				return nRets;
			}
			int nOutputIndex = _dec.dequeueOutputBuffer(_outBufInfo, 20000);
			while (nOutputIndex >= 0) {
				_dec.releaseOutputBuffer(nOutputIndex, true);
				nOutputIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0);
			}
		} catch (Exception e) {
			return -3;
		}
		return E_DEC_OK;
	}
	/**
	 * Copies one output buffer into _pOutBuf and fills pDecResult[1..6] with the size from the
	 * parameters, the colour code, the byte count and the output format's width and height, so
	 * pDecResult needs at least seven entries. Returns the byte count, 0 for a null buffer, -1 for
	 * an unsupported colour format and -2 for an empty buffer.
	 */
	int setDecResult(int[] pDecResult, ByteBuffer vOutBuf) {
		if(vOutBuf == null)	{
			return 0;
		}
		// Reads the output format once per codec start: semi-planar and flexible map to 0, planar
		// maps to 1 and anything else to -1.
		if(_nKeyWidth == 0){
			MediaFormat vFmt = _dec.getOutputFormat();
			int nColorFormate = vFmt.getInteger(MediaFormat.KEY_COLOR_FORMAT);
			_nColorFormat = -1;
			switch(nColorFormate) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
				_nColorFormat = 0;
			break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				_nColorFormat = 1;
				break;
			}
			_nKeyWidth = vFmt.getInteger(MediaFormat.KEY_WIDTH);
			_nKeyHeight = vFmt.getInteger(MediaFormat.KEY_HEIGHT);
			String s1 = String.format( "ColorFormate:%d; KeyWidth/Height(%d,%d)",
					nColorFormate, _nKeyWidth, _nKeyHeight);
			System.out.println("decoder-->"+s1);
			if(_nColorFormat == -1) {
				System.out.println("decoder-->No Sup Colorformate:"+nColorFormate);
				return -1;
			}
		}
		int nDataSize = vOutBuf.remaining();
		if(nDataSize <= 0) {
			return -2;
		}
		if(_pOutBuf == null || nDataSize > _pOutBuf.length){
			_pOutBuf = new byte[nDataSize];
		}
		vOutBuf.get(_pOutBuf, 0, nDataSize);
		pDecResult[1] = _nWidth;
		pDecResult[2] = _nHeight;
		pDecResult[3] = _nColorFormat;
		pDecResult[4] = nDataSize;
		pDecResult[5] = _nKeyWidth;
		pDecResult[6] = _nKeyHeight;
		return nDataSize;
	}
	/**
	 * pDecResult[0] receives the status. The call that starts the codec returns the bytes produced
	 * during start-up. Later calls queue one frame and wait up to 3 s for output, returning null
	 * with status 0 if none arrives. The returned array is shared and overwritten by the next
	 * call.
	 */
	public byte[] Decode(int[] pDecResult, int[] pFrmInfoParam,
							byte[] pData){
		int nRets = 0;
		nRets = RefreshParams(pFrmInfoParam);
		pDecResult[0] = nRets;
		if(nRets != E_DEC_OK) {
			return null;
		}
		if(_dec == null) {
			nRets = InitMediaDec(pDecResult, pData);
			pDecResult[0] = nRets;
			if( nRets != E_DEC_OK){
				return null;
			}
			return _pOutBuf;
		}
		byte[] pRets = null;
		try {
			nRets = DequeueInputData(pData);
			pDecResult[0] = nRets;
			if(nRets != E_DEC_OK) {
				return null;
			}
			pDecResult[0] = E_DEC_OK;
			int nOutputIndex = _dec.dequeueOutputBuffer(_outBufInfo, 3000000);
			if (nOutputIndex >= 0) {
				ByteBuffer vOutBuf = _dec.getOutputBuffer(nOutputIndex);
				if(setDecResult(pDecResult,vOutBuf) > 0){
					pRets = _pOutBuf;
				}
				_dec.releaseOutputBuffer(nOutputIndex, false);
			}
		} catch (Exception e) {
			return null;
		}
		return pRets;
	}
	/**
	 * Both helpers scan caps.colorFormats one entry at a time.
	 */
	private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {  
	    for (int c : caps.colorFormats) {  
	        System.out.println("decoder-->supported color format:" + c + "\t");  
	    }  
	}  
	private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {  
	    for (int c : caps.colorFormats) {  
	        if (c == colorFormat) {  
	            return true;  
	        }  
	    }  
	    return false;  
	}
	/**
	 * Configures the codec for the current _nWidth and _nHeight; with a null surface it delivers
	 * byte buffers instead of rendering. A fresh BufferInfo is needed because CloseDec nulls the
	 * old one.
	 */
	private int StartDec(Surface vSurFace, int nDecType, int nColorFormat) throws IOException {
		String strMineType = MediaFormat.MIMETYPE_VIDEO_AVC;
		if(nDecType == 3) {
			strMineType = MediaFormat.MIMETYPE_VIDEO_HEVC;
		}
		MediaFormat vFmt = MediaFormat.createVideoFormat(strMineType, _nWidth, _nHeight);
		_dec = MediaCodec.createDecoderByType(strMineType);
		if(_dec == null) {
			return E_DEC_ERROR_START;
		}
		if(nColorFormat != -1) {
			vFmt.setInteger(MediaFormat.KEY_COLOR_FORMAT, nColorFormat);
		}
		_dec.configure(vFmt, vSurFace, null, 0);
		_dec.start();
		_inputBuffers = _dec.getInputBuffers();
		_outBuffers = _dec.getOutputBuffers();
		_outBufInfo = new MediaCodec.BufferInfo();
		_nDecType = nDecType;
		// The ReleaseHDec call in CloseDec undoes this registration.
		DecoderManaer.AddHDec(this);
		return 0;
	}

	/**
	 * Failures in flush or stop are caught separately so that release still runs. Resetting
	 * _nKeyWidth makes setDecResult re-read the output format after a restart.
	 */
	public void CloseDec(){
		if(_dec == null)
		return;
		try {
			_inputBuffers= null;
			_outBuffers= null;
			_outBufInfo = null;
			_dec.flush();
			_dec.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_dec.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_dec = null;
		_bFoundIFrame = false;
		_nKeyWidth = 0;
		_nKeyHeight = 0;
		DecoderManaer.ReleaseHDec(this);
		return;
	}
	
	/**
	 * Logs the first codec in the list that is an encoder and lists AVC, then its colour formats;
	 * colorFormat ends as the last listed of the four formats that assign it.
	 */
	void PrintfDecInfo(){
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		for (int i = 0; i < numCodecs && codecInfo == null; i++) {
		    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
		    if (!info.isEncoder()) {
		        continue;
		    }
		    boolean supportedType = false;
		    for (int j = 0; j <  info.getSupportedTypes().length && !supportedType; j++) {
		        if (info.getSupportedTypes()[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
		        	System.out.println("found");
		            supportedType = true;
		        }
		    }
		    if (!supportedType) {
		        continue;
		    }
		    codecInfo = info;
		}

		Log.d(TAG, "Found " + codecInfo.getName() + " supporting " + MediaFormat.MIMETYPE_VIDEO_AVC);
		MediaCodecInfo.CodecCapabilities  capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		System.out.println("decoder length-"+capabilities.colorFormats.length+"=="+Arrays.toString(capabilities.colorFormats));

		int colorFormat = 0;
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
		    int format = capabilities.colorFormats[i];
		    switch (format) {
		        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
		             System.out.println("colorformat_sup:COLOR_FormatYUV420Planar");
		            colorFormat = format;
		            break;
		        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
		        	System.out.println("colorformat_sup:COLOR_FormatYUV420PackedPlanar");
		            break;
		        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		             System.out.println("colorformat_sup:COLOR_FormatYUV420SemiPlanar");
		            colorFormat = format;
		            break;
		        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		             System.out.println("colorformat_sup:COLOR_FormatYUV420PackedSemiPlanar");
		            colorFormat = format;
		            break;
		        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
		             System.out.println("colorformat_sup:COLOR_TI_FormatYUV420PackedSemiPlanar");
		            colorFormat = format;
		            break;
		        default:
		            Log.d(TAG, "Skipping unsupported color format " + format);
		            break;
		    }
		}

		Log.d(TAG, "color format " + colorFormat);
	}
}

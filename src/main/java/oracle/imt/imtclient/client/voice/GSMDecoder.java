package oracle.imt.imtclient.client.voice;

import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

/**
 * Decodes GSM 06.10 frames, one 33-byte frame into 160 linear 16-bit samples. The decoder keeps
 * its state from frame to frame, so one instance serves one stream.
 */
public class GSMDecoder
{
    private org.tritonus.lowlevel.gsm.GSMDecoder m_decoder = new org.tritonus.lowlevel.gsm.GSMDecoder();
    private byte[] m_pcm = new byte[320];

    /**
     * Returns the 160 samples of the frame. A frame without the GSM signature throws
     * InvalidGSMFrameException.
     */
    public int[] decode(byte[] frame) throws InvalidGSMFrameException
    {
        m_decoder.decode(frame, 0, m_pcm, 0, true);
        int[] samples = new int[160];
        for (int i = 0; i < samples.length; i++) {
            // big-endian: high byte first, sign from the high byte
            samples[i] = (m_pcm[2 * i] << 8) | (m_pcm[2 * i + 1] & 0xFF);
        }
        return samples;
    }
}

package app.audio2;

public class PcmConverter {
    //把原始数据处理成short类型
    public static short[] bytesToShorts(byte[] data) {
        int size = data.length / 2;
        short[] shorts = new short[size];
        for (int i = 0; i < size; i++) {
            // Big-endian pairs, high byte first. An odd trailing byte is dropped; the low byte is
            // masked so it adds no sign bits.
            shorts[i] = (short) ((data[i * 2 + 1] & 0xff) | data[i * 2] << 8);
        }
        return shorts;
    }

    public static byte[] shortsToBytes(short[] data) {
        int size = data.length;
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            bytes[i * 2] = (byte) (data[i] >> 8);
            bytes[i * 2 + 1] = (byte) (data[i] >> 0);
        }
        return bytes;
    }

}

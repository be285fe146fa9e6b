package alrivio;

/**
 * JNI finds each native by a symbol built from package, class and method name, such as
 * Java_alrivio_WSQ_1Demo_RegisterWSQ, so renaming any of them breaks linking.
 */
public class WSQ_Demo {
	//Ensure name of DLL is correct!
    public WSQ_Demo() {
        // The static natives resolve only after this runs, so construct an instance before calling
        // any of them, or they throw UnsatisfiedLinkError.
        System.loadLibrary("WSQ_library_jniexport64");
    }

    //Native function prototypes (must match JNI exactly!)
    public static native int RegisterWSQ();
    public static native void ShowFileConverter();
    public static native int[] CreateBMPFromFile(int[] BmpInfo, String filePathName);
    public static native int SaveBMPToFile(int[] Bitmap, int width, int height, String filePathName, int hRes);
    public static native int[] CreateBMPFromWSQByteArray(int[] BmpInfo, byte[] WSQbuffer);
    public static native int SaveWSQByteArrayToImageFile(byte[] WSQData, String imageFileSaveThisWhat, int resolution);
    public static native void WriteWSQ_bitrate(double compressionBitRate);
    public static native double ReadWSQ_bitrate();
    public static native void WriteWSQ_ppi(int number);
    public static native int ReadWSQ_ppi();
    public static native void WriteWSQ_comment(String newComment);
    public static native String ReadWSQ_comment();
    public static native void WriteTIFFcompression(int number);
    public static native void WriteTIFFpredictor(int number);
    public static native void SetShowFilePropertiesDialog(int intBool);
    public static native byte[] WSQ_decode_stream(byte[] sWSQ_MemBlock, int[] WSQ_Header);
    public static native byte[] WSQ_encode_stream(byte[] sBMP_MemBlock,int width,int height,double newBPP, int newPPI, String newComment);
    public static native int[] ConvertHBITMAPtoGrayScale256(int[] hBitmap, int[] bTable, int height, int width);
	public static native int SaveHBITMAPtoFileAsGrayScale256BMP(int[] hBitmap, int height, int width, String filePathName );
}

package wsqlibrary;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

/**
 * Stand-in for the native WSQ library (WSQ_library_jniexport64), which is not to be had here. The
 * JNI exports in stubs/wsq_library_jniexport.c hand each native of alrivio.WSQ_Demo that the
 * dialog calls to the static method of the same name here. Images are read and written with
 * javax.imageio and its plugins; WSQ is decoded with JNBIS.
 * WSQ_encode_stream is a plain stand-in, not a WSQ encoder: no served package encodes WSQ, so it
 * keeps the gray pixels losslessly as PNG, which the readers here open again.
 */
public class WSQ_Library
{
    // Format names of the codes that NewJDialog's Save handler picks (1 wsq ... 17 pcx).
    private static final String FORMATS[] = {
        null, "wsq", "bmp", "tif", "png", "jpg", "tga", "rgb", "jpeg2000", "jpeg2000", "pbm", "pgm",
        "ppm", "gif", "pnm", "ras", "mng", "pcx"
    };
    private static final int COMMENT_MARKER = 0xa8;
    private static final int BLOCK_MARKER = 0xa3;
    private static final String NIST_COMMENT = "NIST_COM";

    // The comment segment of the last WSQ read; empty after an image that is not WSQ.
    private static String lastComment = "";

    /**
     * Registration of the library is a licence check: this stand-in always refuses it.
     */
    public static int RegisterWSQ()
    {
        return 0;
    }

    public static int[] CreateBMPFromFile(int[] info, String path)
    {
        try
        {
            return CreateBMPFromWSQByteArray(info, Files.readAllBytes(Paths.get(path)));
        }
        catch(IOException e)
        {
            return null;
        }
    }

    /**
     * Decodes any image that ImageIO reads, else WSQ, into 0xRRGGBB ints, top row first; sets
     * info to [width, height]. Returns null when the data is neither.
     */
    public static int[] CreateBMPFromWSQByteArray(int[] info, byte[] data)
    {
        lastComment = "";
        BufferedImage image;
        try
        {
            image = ImageIO.read(new ByteArrayInputStream(data));
            if(image == null)
            {
                Bitmap bitmap = decodeWsq(data);
                image = grayImage(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight());
            }
        }
        catch(IOException | RuntimeException e)
        {
            return null;
        }
        info[0] = image.getWidth();
        info[1] = image.getHeight();
        return ((DataBufferInt)convert(image, BufferedImage.TYPE_INT_RGB).getRaster().getDataBuffer()).getData();
    }

    public static String ReadWSQ_comment()
    {
        return lastComment;
    }

    /**
     * Decodes WSQ into width*height gray bytes and fills header with [width, height, ppi]; the ppi
     * comes from the PPI line of the NIST_COM comment, -1 when there is none. Throws on data that
     * is not WSQ.
     */
    public static byte[] WSQ_decode_stream(byte[] wsq, int[] header)
    {
        Bitmap bitmap = decodeWsq(wsq);
        header[0] = bitmap.getWidth();
        header[1] = bitmap.getHeight();
        header[2] = -1;
        for(String comment : comments(wsq))
        {
            if(!comment.startsWith(NIST_COMMENT))
                continue;
            for(String line : comment.split("\n"))
            {
                if(line.startsWith("PPI "))
                    header[2] = Integer.parseInt(line.substring(4).trim());
            }
        }
        return bitmap.getPixels();
    }

    /**
     * Not a WSQ encoder: keeps the gray pixels losslessly as PNG. Bitrate, ppi and comment are not
     * kept.
     */
    public static byte[] WSQ_encode_stream(byte[] gray, int width, int height, double bitrate, int ppi, String comment) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(grayImage(gray, width, height), "png", out);
        return out.toByteArray();
    }

    /**
     * Writes the 0xRRGGBB pixels in the format of the given code. Returns non-zero when written, 0
     * when no writer has the format or writing fails.
     */
    public static int SaveBMPToFile(int[] pixels, int width, int height, String path, int format)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        try
        {
            byte encoded[];
            if(format == 1)
            {
                BufferedImage gray = convert(image, BufferedImage.TYPE_BYTE_GRAY);
                encoded = WSQ_encode_stream((byte[])gray.getRaster().getDataElements(0, 0, width, height, null), width, height, 0.75, -1, "");
            }
            else
            {
                if(format == 10)
                    image = convert(image, BufferedImage.TYPE_BYTE_BINARY);
                else
                if(format == 11)
                    image = convert(image, BufferedImage.TYPE_BYTE_GRAY);
                Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(FORMATS[format]);
                if(!writers.hasNext())
                    return 0;
                ImageWriter writer = writers.next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                // jpc is the bare JPEG 2000 code stream, jp2 the same inside the JP2 file format.
                if(param instanceof J2KImageWriteParam)
                    ((J2KImageWriteParam)param).setWriteCodeStreamOnly(format == 9);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try(ImageOutputStream stream = ImageIO.createImageOutputStream(out))
                {
                    writer.setOutput(stream);
                    writer.write(null, new IIOImage(image, null, null), param);
                }
                finally
                {
                    writer.dispose();
                }
                encoded = out.toByteArray();
            }
            Files.write(Paths.get(path), encoded);
            return 1;
        }
        catch(IOException | RuntimeException e)
        {
            System.out.println(e.toString());
            return 0;
        }
    }

    private static Bitmap decodeWsq(byte[] data)
    {
        Bitmap bitmap = Jnbis.wsq().decode(data).asBitmap();
        lastComment = "";
        for(String comment : comments(data))
        {
            if(!comment.startsWith(NIST_COMMENT))
            {
                lastComment = comment;
                break;
            }
        }
        return bitmap;
    }

    /**
     * The text of each comment segment (marker 0xFFA8) before the first block of coded data.
     */
    private static List<String> comments(byte[] data)
    {
        List<String> found = new ArrayList<String>();
        // Each segment after the 2-byte start marker is a marker and a length that counts itself.
        for(int at = 2; at + 4 <= data.length && (data[at] & 0xff) == 0xff && (data[at + 1] & 0xff) != BLOCK_MARKER;)
        {
            int length = (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
            if((data[at + 1] & 0xff) == COMMENT_MARKER)
                found.add(new String(data, at + 4, length - 2, StandardCharsets.ISO_8859_1));
            at += 2 + length;
        }
        return found;
    }

    private static BufferedImage grayImage(byte[] gray, int width, int height)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, width, height, gray);
        return image;
    }

    private static BufferedImage convert(BufferedImage image, int type)
    {
        BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
        converted.createGraphics().drawImage(image, 0, 0, null);
        return converted;
    }
}

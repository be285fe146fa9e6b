/*
 * A modal Swing dialog that loads, shows and saves images through WSQ_Demo, and runs an in-memory
 * WSQ round trip. Open asks the library for packed-int pixels and a size, wraps them in a
 * BufferedImage shown in a label, and enables Save. Save passes the pixels of that image, a file
 * name and a format index back to the library. The wsq -> stream handler reads a WSQ file, decodes
 * it to a one-byte-per-pixel stream, shows a preview and enables stream -> wsq. That handler
 * mirrors the stream, re-encodes it and writes a .wsq file, so it relies on the
 * output_data_stream, width, height and ppi fields set by the earlier handler.
 */
package alrivio;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class NewJDialog extends JDialog
{

    /**
     * parent may be null, as Main passes it; with modal true, setVisible blocks the caller until
     * the dialog closes.
     */
    public NewJDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        // Three slots that the wsq -> stream handler reads back as width, height and ppi, in that
        // order, after decoding.
        imageProperties = new int[3];
        // The color model, masks and WSQ_Demo set after this call are read only by the button
        // handlers, which cannot run before construction ends.
        initComponents();
        comment_text = null;
        // Each pixel is one int packed as 0xRRGGBB: red in bits 16-23, green in 8-15, blue in 0-7.
        // There is no alpha mask, so the top byte is ignored.
        colorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff);
        // These must match the color model's masks, because every raster built from them is paired
        // with colorModel in a BufferedImage.
        bandMasks = (new int[] {
            0xff0000, 0xff00, 0xff
        });
        // Two-slot size output: the code zeroes both slots before each bitmap call and afterwards
        // reads width from [0] and height from [1].
        dimension = new int[2];
        m_wsqDemo = new WSQ_Demo();
    }

    /**
     * Creates every component and file filter, wires each button to its handler and lays out the
     * dialog; Save and stream -> wsq start disabled.
     */
    private void initComponents()
    {
        jFrame1 = new JFrame();
        m_label = new JLabel();
        buttonOpen = new JButton();
        buttonSave = new JButton();
        buttonRegister = new JButton();
        buttonwsq_to_stream = new JButton();
        buttonstream_to_wsq = new JButton();
        // ras and the camera raw extensions defined further down are not in this list, so those
        // files show only under their own filters.
        All_Images_Filter = new FileNameExtensionFilter("All Images", new String[] {
            "wsq", "bmp", "tiff", "tif", "jpeg", "jpg", "jp2", "jpc", "png", "gif", 
            "tga", "pcx", "ico", "wmf", "emf", "wbm", "wbpm", "ska", "mng", "jng", 
            "pnm", "pbm", "pgm", "ppm"
        });
        // WSQ_Filter is the preselected filter in the Save, wsq -> stream and stream -> wsq
        // choosers.
        WSQ_Filter = new FileNameExtensionFilter("FBI Wavelet Scalar Quantization (*.wsq)", new String[] {
            "wsq"
        });
        BMP_Filter = new FileNameExtensionFilter("Windows Bitmap Graphics (*.bmp)", new String[] {
            "bmp"
        });
        TIFF_Filter = new FileNameExtensionFilter("Macintosh Tagged Information File Format images (*.tiff)", new String[] {
            "tiff"
        });
        TIF_Filter = new FileNameExtensionFilter("PC Tagged Information File Format images (*.tif)", new String[] {
            "tif"
        });
        JPEG_Filter = new FileNameExtensionFilter("Joint Photographic Experts Group images (*.jpeg)", new String[] {
            "jpeg"
        });
        JPG_Filter = new FileNameExtensionFilter("Joint Photographic Experts Group images (*.jpg)", new String[] {
            "jpg"
        });
        JP2_Filter = new FileNameExtensionFilter("JPEG2000 Part 1 images (*.jp2)", new String[] {
            "jp2"
        });
        JPC_Filter = new FileNameExtensionFilter("JPEG2000 Code Stream images (*.jpc)", new String[] {
            "jpc"
        });
        PNG_Filter = new FileNameExtensionFilter("Portable Network Graphics images (*.png)", new String[] {
            "png"
        });
        GIF_Filter = new FileNameExtensionFilter("Compuserve Graphic Interchange Format images (*.gif)", new String[] {
            "gif"
        });
        TGA_Filter = new FileNameExtensionFilter("Truevision Targa Graphic images (*.tga)", new String[] {
            "tga"
        });
        PCX_Filter = new FileNameExtensionFilter("ZSoft Paintbrush images (PC Paintbrush Bitmap Graphic) (*.pcx)", new String[] {
            "pcx"
        });
        ICO_Filter = new FileNameExtensionFilter("Windows Icons (*.ico)", new String[] {
            "ico"
        });
        WMF_Filter = new FileNameExtensionFilter("Windows Metafiles (*.wmf)", new String[] {
            "wmf"
        });
        EMF_Filter = new FileNameExtensionFilter("Windows Metafiles (*.emf)", new String[] {
            "emf"
        });
        WBM_Filter = new FileNameExtensionFilter("Wireless Bitmap File Format images (*.wbm)", new String[] {
            "wbm"
        });
        WBMP_Filter = new FileNameExtensionFilter("Wireless Bitmap File Format images (*.wbpm)", new String[] {
            "wbpm"
        });
        SKA_Filter = new FileNameExtensionFilter("SKA Format images (*.ska)", new String[] {
            "ska"
        });
        MNG_Filter = new FileNameExtensionFilter("Multiple Network Graphics (*.mng)", new String[] {
            "mng"
        });
        JNG_Filter = new FileNameExtensionFilter(" JPEG Network Graphic (*.jng)", new String[] {
            "jng"
        });
        PNM_Filter = new FileNameExtensionFilter("Portable Any Map images (*.pnm)", new String[] {
            "pnm"
        });
        PBM_Filter = new FileNameExtensionFilter("Portable Bitmap Format images (*.pbm)", new String[] {
            "pbm"
        });
        PGM_Filter = new FileNameExtensionFilter("Portable Graymap Format images (*.pgm)", new String[] {
            "pgm"
        });
        PPM_Filter = new FileNameExtensionFilter("Portable Pixmap Format images (*.ppm)", new String[] {
            "ppm"
        });
        RAS_Filter = new FileNameExtensionFilter("Sun Graphic (*.ras)", new String[] {
            "ras"
        });
        RAW_Filter = new FileNameExtensionFilter("RAW Graphic (*.raw)", new String[] {
            "raw"
        });
        CRW_Filter = new FileNameExtensionFilter("CRW RAW Graphic (*.crw)", new String[] {
            "crw"
        });
        CR2_Filter = new FileNameExtensionFilter("CR2 RAW Graphic (*.cr2)", new String[] {
            "cr2"
        });
        DNG_Filter = new FileNameExtensionFilter("DNG RAW Graphic (*.dng)", new String[] {
            "dng"
        });
        ARW_Filter = new FileNameExtensionFilter("ARW RAW Graphic (*.arw)", new String[] {
            "arw"
        });
        ERF_Filter = new FileNameExtensionFilter("ERF RAW Graphic (*.erf)", new String[] {
            "erf"
        });
        F3FR_Filter = new FileNameExtensionFilter("3FR RAW Graphic (*.3fr)", new String[] {
            "3fr"
        });
        DCRF_Filter = new FileNameExtensionFilter("DCR RAW Graphic (*.dcr)", new String[] {
            "dcr"
        });
        X3F_Filter = new FileNameExtensionFilter("X3F RAW Graphic (*.x3f)", new String[] {
            "x3f"
        });
        MEF_Filter = new FileNameExtensionFilter("MEF RAW Graphic (*.mef)", new String[] {
            "mef"
        });
        RAF_Filter = new FileNameExtensionFilter("RAF RAW Graphic (*.raf)", new String[] {
            "raf"
        });
        MRW_Filter = new FileNameExtensionFilter("MRW RAW Graphic (*.mrw)", new String[] {
            "mrw"
        });
        PEF_Filter = new FileNameExtensionFilter("PEF RAW Graphic (*.pef)", new String[] {
            "pef"
        });
        SR2_Filter = new FileNameExtensionFilter("SR2 RAW Graphic (*.sr2)", new String[] {
            "sr2"
        });
        ORF_Filter = new FileNameExtensionFilter("ORF RAW Graphic (*.orf)", new String[] {
            "orf"
        });
        GroupLayout jFrame1Layout = new GroupLayout(jFrame1.getContentPane());
        jFrame1.getContentPane().setLayout(jFrame1Layout);
        // The empty frame's content can grow without limit from 400 x 300.
        jFrame1Layout.setHorizontalGroup(jFrame1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 400, Short.MAX_VALUE));
        jFrame1Layout.setVerticalGroup(jFrame1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 300, Short.MAX_VALUE));
        // Closing releases the dialog without exiting the JVM.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        m_label.setHorizontalAlignment(SwingConstants.LEFT);
        buttonOpen.setText("Open");
        // Each listener only forwards the event to a private handler, so all of the logic sits in
        // those handlers.
        buttonOpen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                buttonOpenActionPerformed(evt);
            }

        }
);
        buttonSave.setText("Save");
        // Save stays off until an Open succeeds, because the save handler reads m_image.
        buttonSave.setEnabled(false);
        buttonSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                buttonSaveActionPerformed(evt);
            }

        }
);
        buttonRegister.setText("Register");
        buttonRegister.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                buttonRegisterActionPerformed(evt);
            }

        }
);
        buttonwsq_to_stream.setText("wsq -> stream");
        // The action command and accessible name give the button a plain identifier apart from its
        // arrow label.
        buttonwsq_to_stream.setActionCommand("wsq_to_stream");
        buttonwsq_to_stream.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                buttonwsq_to_streamActionPerformed(evt);
            }

        }
);
        buttonwsq_to_stream.getAccessibleContext().setAccessibleName("wsq_to_stream");
        buttonstream_to_wsq.setText("stream -> wsq");
        buttonstream_to_wsq.setActionCommand("stream_to_wsq");
        // stream -> wsq stays off until a wsq -> stream load has set the decoded stream and its
        // width and height.
        buttonstream_to_wsq.setEnabled(false);
        buttonstream_to_wsq.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                buttonstream_to_wsqActionPerformed(evt);
            }

        }
);
        buttonstream_to_wsq.getAccessibleContext().setAccessibleName("stream_to_wsq");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the three rows share one leading column, followed by a container gap that
        // prefers 117 pixels and may grow without limit.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(buttonOpen).addPreferredGap(LayoutStyle.RELATED).add(buttonSave).addPreferredGap(LayoutStyle.RELATED).add(buttonRegister)).add(layout.createSequentialGroup().add(buttonwsq_to_stream).addPreferredGap(LayoutStyle.RELATED).add(buttonstream_to_wsq)).add(layout.createSequentialGroup().addContainerGap().add(m_label))).addContainerGap(117, Short.MAX_VALUE)));
        // Top to bottom: the stream buttons, a fixed 19-pixel gap, the Open/Save/Register row,
        // then the image label. Each row is aligned on its baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(buttonwsq_to_stream).add(buttonstream_to_wsq)).add(19, 19, 19).add(layout.createParallelGroup(GroupLayout.BASELINE).add(buttonOpen).add(buttonSave).add(buttonRegister)).addPreferredGap(LayoutStyle.RELATED).add(m_label).addContainerGap(225, Short.MAX_VALUE)));
        // pack sizes the dialog to the layout's preferred size; Main reads that size to center the
        // dialog.
        pack();
    }

    /**
     * Mirrors the last decoded stream, encodes it as WSQ and writes it to a file the user picks;
     * it depends on output_data_stream, width, height and ppi from the wsq -> stream handler.
     */
    private void buttonstream_to_wsqActionPerformed(ActionEvent evt)
    {
        System.out.println("button stream to wsq action");
        JFileChooser fc = new JFileChooser();
        // Opens in the folder of the last approved save, because lastSaveFolder changes only after
        // an approval.
        fc.setCurrentDirectory(new File(lastSaveFolder));
        fc.setFileFilter(WSQ_Filter);
        int returnVal = fc.showSaveDialog(this);
        // Anything other than APPROVE_OPTION, such as cancel or error, leaves state unchanged.
        if(returnVal != JFileChooser.APPROVE_OPTION)
            return;
        lastSaveFolder = fc.getSelectedFile().getParent();
        String fname = fc.getSelectedFile().getAbsolutePath();
        try
        {
            // The encoder settings are fixed: bitrate 0.75 and a constant comment, while ppi is
            // reused from the decoded file.
            bitrate = 0.75;
            comment_text = "Example Corp";
            // One byte per pixel, e.g. 500 x 400 gives 200000 bytes. Width and height here are the
            // values last set by the wsq -> stream handler, and
            // output_data_stream must hold at least width*height bytes.
            input_data_stream2 = new byte[width * height];
            // mirror the decoded pixels up<->down and left<->right
            for(int row = 0; row < height; row++)
            {
                int sourceRowStart = width * row;
                int targetRowStart = width * (height - row - 1);
                for(int col = 0; col < width; col++)
                {
                    int sourceIndex = sourceRowStart + col;
                    // For a 3 x 2 image, row 0 col 0 gives source 0 and target 3*(2-0-1) + (3-0-1)
                    // = 5, the last byte; row 1 col 2 gives source 5 and target 0.
                    int targetIndex = targetRowStart + (width - col - 1);
                    input_data_stream2[targetIndex] = output_data_stream[sourceIndex];
                }

            }

            // The encoder gets the mirrored buffer with the decoded width, height and ppi, so the
            // saved file keeps the source image's size and resolution.
            output_data_stream2 = WSQ_Demo.WSQ_encode_stream(input_data_stream2, width, height, bitrate, ppi, comment_text);
            // ".wsq" is appended unless the chosen name already ends with it.
            String fname2 = fname.toLowerCase().endsWith(".wsq") ? fname : fname + ".wsq";
            // The name is lower-cased before the test, so scan.WSQ is kept as is while scan
            // becomes scan.wsq.
            FileOutputStream output = new FileOutputStream(fname2);
            output.write(output_data_stream2);
            output.close();
            JOptionPane.showMessageDialog(null, "Memory stream was compressed into another memory stream and saved to WSQ file.\nNow please press button \"Open\", select the saved file, open it and have a look at the\nresults of memory stream processing. The processed image is mirrored/flipped\n(UP<->DOWN and LEFT<->RIGHT).", "WSQ Image Library", JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
            // Failures from allocation, encoding or writing are only printed, and no dialog is
            // shown.
            System.out.println(e.toString());
        }
    }

    /**
     * Reads a chosen WSQ file into memory, decodes it to a raw pixel stream, shows a preview of it
     * and enables stream -> wsq.
     */
    private void buttonwsq_to_streamActionPerformed(ActionEvent evt)
    {
        System.out.println("button wsq_to_stream action");
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(lastOpenFolder));
        fc.setFileFilter(WSQ_Filter);
        int returnVal = fc.showOpenDialog(this);
        if(returnVal != JFileChooser.APPROVE_OPTION)
            return;
        lastOpenFolder = fc.getSelectedFile().getParent();
        String fname = fc.getSelectedFile().getAbsolutePath();
        System.out.println(fname);
        try
        {
            // input_data_stream keeps the compressed bytes for both the decoder and the preview
            // call below.
            FileInputStream input = new FileInputStream(fname);
            input_data_stream = new byte[input.available()];
            input.read(input_data_stream);
            input.close();
            // Decoding yields the raw stream that stream -> wsq later mirrors; imageProperties is
            // then read back as width, height and ppi.
            output_data_stream = WSQ_Demo.WSQ_decode_stream(input_data_stream, imageProperties);
            width = imageProperties[0];
            height = imageProperties[1];
            ppi = imageProperties[2];
            System.out.println("width = " + width + ", height = " + height + ", ppi = " + ppi);
            dimension[0] = 0;
            dimension[1] = 0;
            // A second call builds packed-int preview pixels from the same compressed bytes; its
            // dimensions overwrite width and height, and stream -> wsq then uses those values.
            data = WSQ_Demo.CreateBMPFromWSQByteArray(dimension, input_data_stream);
            width = dimension[0];
            height = dimension[1];
            // A preview failure is only printed, so the message below still appears and stream ->
            // wsq is still enabled.
            try
            {
                dataBuffer = new DataBufferInt(data, data.length);
                // The scanline stride equals width, one int per pixel, so data must hold at least
                // width*height ints, e.g. 200000 for 500 x 400.
                WritableRaster raster = Raster.createPackedRaster(dataBuffer, width, height, width, bandMasks, null);
                // m_image is replaced here as well, so a later Save, if an earlier Open enabled
                // it, writes this preview.
                m_image = new BufferedImage(colorModel, raster, true, null);
                ImageIcon icon = new ImageIcon(m_image);
                m_label.setIcon(icon);
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
            }
            JOptionPane.showMessageDialog(null, "WSQ file was loaded into memory stream and decompressed into another memory stream.\nNow please press button \"stream -> WSQ\" to compress memory stream and save it to file.\nWSQ compressed byte array was converted to HBITMAP for showing on screen.", "WSQ Image Library", JOptionPane.INFORMATION_MESSAGE);
            // Enabled only after the decode and size steps above have set output_data_stream,
            // width, height and ppi.
            buttonstream_to_wsq.setEnabled(true);
        }
        catch(Exception e)
        {
            // Read or decode failures are only printed and leave stream -> wsq as it was.
            System.out.println(e.toString());
        }
    }

    /**
     * Forwards to WSQ_Demo.RegisterWSQ with no arguments, and nothing here uses a result.
     */
    private void buttonRegisterActionPerformed(ActionEvent evt)
    {
        System.out.println("button register action");
        WSQ_Demo.RegisterWSQ();
    }

    /**
     * Writes m_image's pixels to a chosen file in the format of the chooser's current filter;
     * m_image is set by the time this runs, because Save is enabled only after Open builds it.
     */
    private void buttonSaveActionPerformed(ActionEvent evt)
    {
        System.out.println("button save action");
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(lastSaveFolder));
        fc.setFileFilter(WSQ_Filter);
        // Sixteen save filters are offered, counting WSQ, which is fewer than Open lists; the
        // chooser's accept-all filter also stays available.
        fc.addChoosableFileFilter(BMP_Filter);
        fc.addChoosableFileFilter(TIF_Filter);
        fc.addChoosableFileFilter(PNG_Filter);
        fc.addChoosableFileFilter(JPG_Filter);
        fc.addChoosableFileFilter(TGA_Filter);
        fc.addChoosableFileFilter(JP2_Filter);
        fc.addChoosableFileFilter(JPC_Filter);
        fc.addChoosableFileFilter(PBM_Filter);
        fc.addChoosableFileFilter(PGM_Filter);
        fc.addChoosableFileFilter(PPM_Filter);
        fc.addChoosableFileFilter(GIF_Filter);
        fc.addChoosableFileFilter(PNM_Filter);
        fc.addChoosableFileFilter(RAS_Filter);
        fc.addChoosableFileFilter(MNG_Filter);
        fc.addChoosableFileFilter(PCX_Filter);
        int returnVal = fc.showSaveDialog(this);
        if(returnVal != JFileChooser.APPROVE_OPTION)
            return;
        lastSaveFolder = fc.getSelectedFile().getParent();
        // fname is passed on unchanged, and unlike the stream save no extension is appended here.
        String fname = fc.getSelectedFile().getAbsolutePath();
        // map the chosen filter's extension to the library's save format index (WSQ by default)
        int index_save_format = 1;
        FileFilter InputfileFilter = fc.getFileFilter();
        // Only a FileNameExtensionFilter has an extension to read, and its first one is the key;
        // with the accept-all filter the key is null, no branch matches and the index stays 1.
        String InputFilterName = (InputfileFilter instanceof FileNameExtensionFilter) ? ((FileNameExtensionFilter)InputfileFilter).getExtensions()[0] : null;
        if(InputfileFilter == null)
            index_save_format = 1;
        else
        if(InputFilterName == "wsq")
            index_save_format = 1;
        else
        if(InputFilterName == "bmp")
            index_save_format = 2;
        else
        if(InputFilterName == "tif")
            index_save_format = 3;
        else
        if(InputFilterName == "png")
            index_save_format = 4;
        else
        if(InputFilterName == "jpg")
            index_save_format = 5;
        else
        if(InputFilterName == "tga")
            index_save_format = 6;
        else
        if(InputFilterName == "rgb")
            index_save_format = 7;
        else
        if(InputFilterName == "jp2")
            index_save_format = 8;
        else
        if(InputFilterName == "jpc")
            index_save_format = 9;
        else
        if(InputFilterName == "pbm")
            index_save_format = 10;
        else
        if(InputFilterName == "pgm")
            index_save_format = 11;
        else
        if(InputFilterName == "ppm")
            index_save_format = 12;
        else
        if(InputFilterName == "gif")
            index_save_format = 13;
        else
        if(InputFilterName == "pnm")
            index_save_format = 14;
        else
        if(InputFilterName == "ras")
            index_save_format = 15;
        else
        if(InputFilterName == "mng")
            index_save_format = 16;
        else
        if(InputFilterName == "pcx")
            index_save_format = 17;
        // These locals shadow the width and height fields, so saving never changes the size used
        // by stream -> wsq.
        int width = m_image.getWidth();
        int height = m_image.getHeight();
        System.out.println("image width = " + width + ", height = " + height + ", type = " + index_save_format);
        // getData() returns a copy of the image's raster, so the ints passed on are a snapshot and
        // not the buffer behind the shown icon.
        DataBufferInt intData = (DataBufferInt)m_image.getData().getDataBuffer();
        if(intData == null)
        {
            System.out.println("Error: unable to cast to DataBufferInt");
            return;
        } else
        {
            // Pixels go in row order, one packed 0xRRGGBB int each, with the image's width, height
            // and the chosen format index.
            WSQ_Demo.SaveBMPToFile(intData.getData(), width, height, fname, index_save_format);
            return;
        }
    }

    /**
     * Loads any chosen image through the library as packed-int pixels, shows it, reads its comment
     * and enables Save.
     */
    private void buttonOpenActionPerformed(ActionEvent evt)
    {
        System.out.println("button open action");
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(lastOpenFolder));
        fc.addChoosableFileFilter(WSQ_Filter);
        fc.addChoosableFileFilter(BMP_Filter);
        fc.addChoosableFileFilter(TIFF_Filter);
        fc.addChoosableFileFilter(TIF_Filter);
        fc.addChoosableFileFilter(JPEG_Filter);
        fc.addChoosableFileFilter(JPG_Filter);
        fc.addChoosableFileFilter(JP2_Filter);
        fc.addChoosableFileFilter(JPC_Filter);
        fc.addChoosableFileFilter(PNG_Filter);
        fc.addChoosableFileFilter(GIF_Filter);
        fc.addChoosableFileFilter(TGA_Filter);
        fc.addChoosableFileFilter(PCX_Filter);
        fc.addChoosableFileFilter(ICO_Filter);
        fc.addChoosableFileFilter(WMF_Filter);
        fc.addChoosableFileFilter(EMF_Filter);
        fc.addChoosableFileFilter(WBM_Filter);
        fc.addChoosableFileFilter(WBMP_Filter);
        fc.addChoosableFileFilter(SKA_Filter);
        fc.addChoosableFileFilter(MNG_Filter);
        fc.addChoosableFileFilter(JNG_Filter);
        fc.addChoosableFileFilter(PNM_Filter);
        fc.addChoosableFileFilter(PBM_Filter);
        fc.addChoosableFileFilter(PGM_Filter);
        fc.addChoosableFileFilter(PPM_Filter);
        fc.addChoosableFileFilter(RAS_Filter);
        fc.addChoosableFileFilter(RAW_Filter);
        fc.addChoosableFileFilter(CRW_Filter);
        fc.addChoosableFileFilter(CR2_Filter);
        fc.addChoosableFileFilter(DNG_Filter);
        fc.addChoosableFileFilter(ARW_Filter);
        fc.addChoosableFileFilter(ERF_Filter);
        fc.addChoosableFileFilter(F3FR_Filter);
        fc.addChoosableFileFilter(DCRF_Filter);
        fc.addChoosableFileFilter(X3F_Filter);
        fc.addChoosableFileFilter(MEF_Filter);
        fc.addChoosableFileFilter(RAF_Filter);
        fc.addChoosableFileFilter(MRW_Filter);
        fc.addChoosableFileFilter(PEF_Filter);
        fc.addChoosableFileFilter(SR2_Filter);
        fc.addChoosableFileFilter(ORF_Filter);
        // Set last, so that All Images is the selected filter when the chooser opens.
        fc.setFileFilter(All_Images_Filter);
        int returnVal = fc.showOpenDialog(this);
        if(returnVal != JFileChooser.APPROVE_OPTION)
            return;
        lastOpenFolder = fc.getSelectedFile().getParent();
        String fname = fc.getSelectedFile().getAbsolutePath();
        dimension[0] = 0;
        dimension[1] = 0;
        // Zeroing dimension first means the size read back is either what this call wrote or 0,
        // never a stale size from an earlier load.
        data = WSQ_Demo.CreateBMPFromFile(dimension, fname);
        // Locals shadow the fields, so the stream handlers keep the width and height that wsq ->
        // stream last set.
        int width = dimension[0];
        int height = dimension[1];
        try
        {
            dataBuffer = new DataBufferInt(data, data.length);
            WritableRaster raster = Raster.createPackedRaster(dataBuffer, width, height, width, bandMasks, null);
            m_image = new BufferedImage(colorModel, raster, true, null);
            ImageIcon icon = new ImageIcon(m_image);
            m_label.setIcon(icon);
            // comment_text is replaced by the comment the library reports after this load; the ppi
            // printed next is the field from the last wsq -> stream, or 0 if none has run.
            comment_text = WSQ_Demo.ReadWSQ_comment();
            System.out.println("width = " + width + ", height = " + height + ", ppi = " + ppi + ", comment_text = " + comment_text);
            // Reached only once the image is built and shown, which the save handler needs.
            buttonSave.setEnabled(true);
        }
        catch(Exception e)
        {
            // A failure, such as a null pixel array at data.length, is only printed and leaves
            // Save as it was.
            System.out.println(e.toString());
        }
    }

    /**
     * Builds and shows the dialog on the event dispatch thread with a new JFrame, never shown, as
     * its owner; because the dialog is modal, setVisible blocks inside that task until it closes.
     */
    public static void main(String args[])
    {
        EventQueue.invokeLater(new Runnable() {

            public void run()
            {
                (new NewJDialog(new JFrame(), true)).setVisible(true);
            }

        }
);
    }

    /**
     * Image size shared by the stream handlers: set by wsq -> stream and read by stream -> wsq to
     * size the mirror buffer and to encode.
     */
    private int width;
    private int height;
    /**
     * Resolution from the last decoded WSQ file, passed unchanged to the encoder; it is 0 until a
     * wsq -> stream load.
     */
    private int ppi;
    String comment_text;
    private int imageProperties[];
    double bitrate;
    /**
     * Compressed bytes of the last WSQ file read by wsq -> stream.
     */
    private byte input_data_stream[];
    /**
     * Decoded pixels, one byte each in row order, that the mirror loop reads.
     */
    private byte output_data_stream[];
    /**
     * Mirrored pixels and their WSQ encoding, both rebuilt on every stream -> wsq press.
     */
    private byte input_data_stream2[];
    private byte output_data_stream2[];
    DirectColorModel colorModel;
    DataBuffer dataBuffer;
    int bandMasks[];
    int dimension[];
    /**
     * Packed-int pixels of the last preview; the DataBufferInt built from them wraps this same
     * array.
     */
    int data[];
    FileNameExtensionFilter All_Images_Filter;
    FileNameExtensionFilter WSQ_Filter;
    FileNameExtensionFilter BMP_Filter;
    FileNameExtensionFilter TIFF_Filter;
    FileNameExtensionFilter TIF_Filter;
    FileNameExtensionFilter JPEG_Filter;
    FileNameExtensionFilter JPG_Filter;
    FileNameExtensionFilter JP2_Filter;
    FileNameExtensionFilter JPC_Filter;
    FileNameExtensionFilter PNG_Filter;
    FileNameExtensionFilter GIF_Filter;
    FileNameExtensionFilter TGA_Filter;
    FileNameExtensionFilter PCX_Filter;
    FileNameExtensionFilter ICO_Filter;
    FileNameExtensionFilter WMF_Filter;
    FileNameExtensionFilter EMF_Filter;
    FileNameExtensionFilter WBM_Filter;
    FileNameExtensionFilter WBMP_Filter;
    FileNameExtensionFilter SKA_Filter;
    FileNameExtensionFilter MNG_Filter;
    FileNameExtensionFilter JNG_Filter;
    FileNameExtensionFilter PNM_Filter;
    FileNameExtensionFilter PBM_Filter;
    FileNameExtensionFilter PGM_Filter;
    FileNameExtensionFilter PPM_Filter;
    FileNameExtensionFilter RAS_Filter;
    FileNameExtensionFilter RAW_Filter;
    FileNameExtensionFilter CRW_Filter;
    FileNameExtensionFilter CR2_Filter;
    FileNameExtensionFilter DNG_Filter;
    FileNameExtensionFilter ARW_Filter;
    FileNameExtensionFilter ERF_Filter;
    FileNameExtensionFilter F3FR_Filter;
    FileNameExtensionFilter DCRF_Filter;
    FileNameExtensionFilter X3F_Filter;
    FileNameExtensionFilter MEF_Filter;
    FileNameExtensionFilter RAF_Filter;
    FileNameExtensionFilter MRW_Filter;
    FileNameExtensionFilter PEF_Filter;
    FileNameExtensionFilter SR2_Filter;
    FileNameExtensionFilter ORF_Filter;
    WSQ_Demo m_wsqDemo;
    private JButton buttonOpen;
    private JButton buttonRegister;
    private JButton buttonSave;
    private JButton buttonstream_to_wsq;
    private JButton buttonwsq_to_stream;
    private JFrame jFrame1;
    private JLabel m_label;
    /**
     * The image shown last in the label, replaced by Open and wsq -> stream and read by Save.
     */
    BufferedImage m_image;
    /**
     * Start folders for the choosers: empty at first, then the parent folder of the last approved
     * file.
     */
    String lastSaveFolder = "";
    String lastOpenFolder = "";

}

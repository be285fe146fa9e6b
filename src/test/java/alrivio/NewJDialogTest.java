/*
 * Drives NewJDialog through its buttons and checks what its label then holds and which buttons are
 * enabled. Each click runs on the event thread. A second thread waits for each window the click
 * opens and answers it in the given order, so a click returns only after every chooser and message
 * has been handled. The dialog is built fresh for every test and disposed after it. find walks the
 * component tree to reach buttons, the label and the controls inside choosers and message panes.
 */
package alrivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives the dialog as a user does: clicks its buttons and answers the choosers and messages they
 * open. Needs a display (xvfb-run on a machine without one).
 */
public class NewJDialogTest
{
    /** What the user does in a window that a click opens. */
    private interface Answer
    {
        /**
         * Always runs on the event thread, through invokeAndWait in click.
         */
        void answer(Window window);
    }

    /**
     * Cancelling closes the chooser with no file chosen, so the handler gets nothing to act on.
     */
    private static final Answer CANCEL = window -> find(window, JFileChooser.class).cancelSelection();
    /**
     * Setting the value is what closes a dialog made by JOptionPane, as pressing OK would.
     */
    private static final Answer CLOSE_MESSAGE = window -> find(window, JOptionPane.class).setValue(JOptionPane.OK_OPTION);

    /**
     * click and await wait without a limit of their own, so this timeout is what turns a window
     * that never appears into a failure.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NewJDialog dialog;
    /**
     * Windows already answered during this test, so that a window which is closing but still
     * showing is not answered a second time.
     */
    private final Set<Window> answered = new HashSet<Window>();

    @Before
    public void setUp()
    {
        // The dialog is never shown here; the tests reach its buttons and label through its
        // content pane.
        dialog = new NewJDialog(null, true);
    }

    @After
    public void tearDown() throws Exception
    {
        // Waiting on the event thread means the dialog is gone before the next test builds its
        // own.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    public void startShowsTheDialogCentred() throws Exception
    {
        // Main.main runs on its own thread so the test can go on; the join at the end waits for it
        // to return once the dialog is disposed.
        Thread start = new Thread(() -> Main.main(new String[0]));
        start.start();
        Window shown = await(window -> window instanceof NewJDialog);
        try
        {
            for(String text : new String[] {"Open", "Save", "Register", "wsq -> stream", "stream -> wsq"})
                assertTrue(text, find((Container)shown, JButton.class, button -> text.equals(button.getText())).isShowing());
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // For a 1920 x 1080 screen and a 400 x 300 window this is x 760, y 390, which is where
            // a centred window would stand.
            Rectangle centred = new Rectangle((screen.width - shown.getWidth()) / 2, (screen.height - shown.getHeight()) / 2, shown.getWidth(), shown.getHeight());
            // Read from the screen: the toolkit's record of where a new window stands can lag
            // behind the window itself.
            Color background = ((JDialog)shown).getContentPane().getBackground();
            Robot robot = new Robot();
            boolean seen = false;
            // Up to 100 tries of 50 ms each, so about 5 s for the window to be drawn.
            for(int tries = 0; tries < 100 && !seen; tries++)
            {
                Thread.sleep(50);
                // The corners 2 pixels inside must show the background and the points 3 pixels
                // outside the left and right edges must not, so a window moved sideways fails.
                seen = background.equals(robot.getPixelColor(centred.x + 2, centred.y + 2))
                    && background.equals(robot.getPixelColor(centred.x + centred.width - 3, centred.y + centred.height - 3))
                    && !background.equals(robot.getPixelColor(centred.x - 3, centred.y + 2))
                    && !background.equals(robot.getPixelColor(centred.x + centred.width + 2, centred.y + centred.height - 3));
            }
            assertTrue("the dialog is not seen at " + centred, seen);
        }
        finally
        {
            // Disposing in finally closes the window even when an assertion fails, which lets the
            // join below return.
            SwingUtilities.invokeAndWait(shown::dispose);
        }
        start.join();
    }

    @Test
    public void openShowsTheImageAndEnablesSave() throws Exception
    {
        // A null filter keeps the chooser's current filter and picks only the file.
        click("Open", choose(null, png()));
        assertEquals(3, shown().getWidth());
        assertEquals(2, shown().getHeight());
        // getRGB returns ARGB with the alpha in the top byte, so the mask leaves 0x123456.
        assertEquals(0x123456, shown().getRGB(1, 0) & 0xffffff);
        assertTrue(button("Save").isEnabled());
    }

    @Test
    public void saveWritesTheFormatOfTheChosenFilter() throws Exception
    {
        click("Open", choose(null, png()));
        File bmp = new File(folder.getRoot(), "saved.bmp");
        click("Save", choose("Windows Bitmap", bmp));
        // A BMP file begins with the bytes 'B' 'M'.
        assertArrayEquals(new byte[] {'B', 'M'}, Arrays.copyOf(Files.readAllBytes(bmp.toPath()), 2));
        File wsq = new File(folder.getRoot(), "saved.wsq");
        click("Save", choose("FBI Wavelet", wsq));
        BufferedImage before = shown();
        click("Open", choose(null, wsq));
        // A different image object shows that the WSQ just written was read back, not that the old
        // picture stayed.
        assertNotSame(before, shown());
        assertEquals(3, shown().getWidth());
        assertEquals(2, shown().getHeight());
    }

    @Test
    public void registerIsLinkedAndStaysRefused() throws Exception
    {
        click("Register");
        // The test expects RegisterWSQ to give 0 after a click on Register, and Save to stay
        // usable after that.
        assertEquals(0, WSQ_Demo.RegisterWSQ());
        click("Open", choose(null, png()));
        assertTrue(button("Save").isEnabled());
    }

    @Test
    public void wsqToStreamShowsTheSample() throws Exception
    {
        // The click opens a chooser and then a message, and they are answered in that order.
        click("wsq -> stream", choose(null, sample()), CLOSE_MESSAGE);
        assertEquals(320, shown().getWidth());
        assertEquals(400, shown().getHeight());
        assertTrue(button("stream -> wsq").isEnabled());
    }

    @Test
    public void streamToWsqWritesTheImageTurned180Degrees() throws Exception
    {
        click("wsq -> stream", choose(null, sample()), CLOSE_MESSAGE);
        BufferedImage decoded = shown();
        // The name has no extension; the next line opens turned.wsq, so the test expects the
        // handler to add it.
        click("stream -> wsq", choose(null, new File(folder.getRoot(), "turned")), CLOSE_MESSAGE);
        click("Open", choose(null, new File(folder.getRoot(), "turned.wsq")));
        BufferedImage turned = shown();
        for(int y = 0; y < 400; y++)
        {
            for(int x = 0; x < 320; x++)
                assertEquals(decoded.getRGB(319 - x, 399 - y), turned.getRGB(x, y));
        }
    }

    @Test
    public void cancelledChooserChangesNothing() throws Exception
    {
        click("Open", CANCEL);
        // A cancelled first Open leaves the label with no icon at all.
        assertNull(label().getIcon());
        assertFalse(button("Save").isEnabled());
        click("Open", choose(null, png()));
        BufferedImage image = shown();
        String files[] = folder.getRoot().list();
        click("Save", CANCEL);
        // A cancelled Save must leave the folder's listing as it was.
        assertArrayEquals(files, folder.getRoot().list());
        click("wsq -> stream", CANCEL);
        assertFalse(button("stream -> wsq").isEnabled());
        // The same object shows that the picture was not reloaded or replaced.
        assertSame(image, shown());
    }

    @Test
    public void openOfUnreadableFileKeepsThePicture() throws Exception
    {
        File broken = folder.newFile("broken.png");
        Files.write(broken.toPath(), "not an image".getBytes());
        click("Open", choose(null, broken));
        assertNull(label().getIcon());
        assertFalse(button("Save").isEnabled());
        click("Open", choose(null, png()));
        BufferedImage image = shown();
        // A file that cannot be read must leave the last picture in place.
        click("Open", choose(null, broken));
        assertSame(image, shown());
    }

    @Test
    public void wsqToStreamOfNonWsqLeavesStreamToWsqDisabled() throws Exception
    {
        // Only the chooser is answered, so any further modal window would hold up the click until
        // the timeout.
        click("wsq -> stream", choose(null, png()));
        assertFalse(button("stream -> wsq").isEnabled());
    }

    @Test
    public void openOfWsqGivesItsComment() throws Exception
    {
        click("Open", choose(null, sample()));
        // The test expects the comment of the WSQ just opened.
        assertEquals("test print A", WSQ_Demo.ReadWSQ_comment());
    }

    /** A 3 x 2 PNG whose pixel (1, 0) is 0x123456. */
    private File png() throws Exception
    {
        // Every call writes the same file again, so calling png() twice gives one file.
        File file = new File(folder.getRoot(), "small.png");
        // TYPE_INT_RGB has no alpha, so the written PNG has none either.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 0, 0x123456);
        ImageIO.write(image, "png", file);
        return file;
    }

    private File sample() throws Exception
    {
        // new File(URI) needs a file: URI, so this works only while the test resources lie on disk
        // and not inside a jar.
        return new File(getClass().getResource("/sample-a.wsq").toURI());
    }

    /** Picks the filter whose description starts with the given text, if any, and the file. */
    private static Answer choose(String filter, File file)
    {
        return window -> {
            JFileChooser chooser = find(window, JFileChooser.class);
            for(FileFilter choosable : chooser.getChoosableFileFilters())
            {
                // Every filter whose description matches is set in turn, so the last match wins.
                if(filter != null && choosable.getDescription().startsWith(filter))
                    chooser.setFileFilter(choosable);
            }
            chooser.setSelectedFile(file);
            // Approving closes the chooser, and the handler then receives the selected file.
            chooser.approveSelection();
        };
    }

    /** Clicks the button on the event thread and answers, in turn, each window the click opens. */
    private void click(String text, Answer... answers) throws Exception
    {
        JButton button = button(text);
        // doClick does nothing on a disabled button, so failing here gives a clearer message than
        // a wait that never ends.
        assertTrue(text + " is disabled", button.isEnabled());
        // The answering thread must start before the click, because a modal window blocks doClick
        // until someone answers it.
        Thread answering = new Thread(() -> {
            try
            {
                for(Answer answer : answers)
                {
                    // The dialog itself and windows already answered are skipped, so each answer
                    // goes to a new window.
                    Window window = await(shown -> shown instanceof JDialog && shown != dialog && !answered.contains(shown));
                    answered.add(window);
                    SwingUtilities.invokeAndWait(() -> answer.answer(window));
                }
            }
            catch(Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        answering.start();
        // invokeAndWait returns only when the handler has finished, including any modal windows it
        // opened; the join then waits for the last answer.
        SwingUtilities.invokeAndWait(button::doClick);
        answering.join();
    }

    private static Window await(Predicate<Window> wanted) throws InterruptedException
    {
        while(true)
        {
            for(Window window : Window.getWindows())
            {
                // getWindows also lists windows that are hidden or disposed; isShowing leaves
                // those out.
                if(window.isShowing() && wanted.test(window))
                    return window;
            }
            // The polling has no limit of its own; the Timeout rule ends it.
            Thread.sleep(50);
        }
    }

    private BufferedImage shown()
    {
        // The casts assume an ImageIcon over a BufferedImage; with no icon this throws a
        // NullPointerException.
        return (BufferedImage)((ImageIcon)label().getIcon()).getImage();
    }

    private JLabel label()
    {
        // The first JLabel found in the dialog.
        return find(dialog.getContentPane(), JLabel.class);
    }

    private JButton button(String text)
    {
        return find(dialog.getContentPane(), JButton.class, button -> text.equals(button.getText()));
    }

    private static <T extends Component> T find(Container container, Class<T> type)
    {
        return find(container, type, component -> true);
    }

    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> wanted)
    {
        for(Component component : container.getComponents())
        {
            // A component is tested before its children, so the first match in depth-first order
            // is returned.
            if(type.isInstance(component) && wanted.test(type.cast(component)))
                return type.cast(component);
            if(component instanceof Container)
            {
                T found = find((Container)component, type, wanted);
                if(found != null)
                    return found;
            }
        }
        // Null when nothing in the tree matches.
        return null;
    }
}

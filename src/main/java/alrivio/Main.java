/*
 * Starts the program by showing the image dialog centered on the screen.
 */
package alrivio;

import java.awt.Dimension;
import java.awt.Toolkit;

public class Main
{
    public Main()
    {
    }

    public static void main(String args[])
    {
        NewJDialog dialog = new NewJDialog(null, true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is already packed, so its size is known here; a 1080-high screen and a
        // 300-high dialog give y1 = 540 - 150 = 390.
        int y1 = (int)screenSize.getHeight() / 2 - dialog.getHeight() / 2;
        int x1 = (int)screenSize.getWidth() / 2 - dialog.getWidth() / 2;
        System.out.println("Main window x = " + x1 + ", y = " + y1);
        dialog.setLocation(x1, y1);
        dialog.setVisible(true);
    }
}

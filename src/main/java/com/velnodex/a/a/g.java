/*
 * Panel that draws either a two-pixel raised bevel or an etched rectangle with an optional title
 * set into its top edge. It reserves matching insets so child components sit inside that border.
 * The insets are recomputed on every getInsets call and on font changes, and the titled painting
 * reads the last computed values from the field.
 */
package com.velnodex.a.a;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class g extends Panel
{
    public static final int STYLE_BEVEL = 1;
    public static final int STYLE_TITLED = 2;
    
    /**
     * Starting values; a titled panel keeps them until a font becomes available.
     */
    private Insets insets = new Insets(3, 3, 3, 3);
    
    private String title;
    private int style;
    
    public g()
    {
        this(null, STYLE_BEVEL);
    }
    
    public g(String title, int style)
    {
        this.title = title;
        this.style = style;
        // Called only for its side effect of filling the insets field.
        getInsets();
    }
    
    public Insets getInsets()
    {
        // Any other style keeps the previous insets and draws no border.
        if (style == STYLE_BEVEL)
        {
            insets = new Insets(3, 3, 3, 3);
        }
        else if (style == STYLE_TITLED)
        {
            Font f = getFont();
            
            if (f != null)
            {
                int size = f.getSize();
                // Example: with a 12-point font and a title, the insets are top 16 and left,
                // bottom and right 12. Without a title, top is 12.
                int top = size + (title == null ? 0 : 4);
                insets = new Insets(top, size, size, size);
            }
        }
        
        return insets;
    }
    
    public void setFont(Font f)
    {
        super.setFont(f);
        // The titled insets depend on the font size, so they are recomputed whenever the font
        // changes.
        getInsets();
    }
    
    public void paint(Graphics g)
    {
        Dimension size = getSize();
        
        if (style == STYLE_BEVEL)
        {
            // Lighter lines on the top and left with darker ones on the bottom and right make the
            // panel look raised.
            g.setColor(getBackground().brighter().brighter());
            g.drawLine(0, 0, size.width, 0);
            g.drawLine(0, 0, 0, size.height);
            
            g.setColor(getBackground().brighter());
            g.drawLine(1, 1, size.width-2, 1);
            g.drawLine(1, 1, 1, size.height-2);
            
            g.setColor(getForeground());
            g.drawLine(0, size.height-1, size.width, size.height-1);
            g.drawLine(size.width-1, 0, size.width-1, size.height);
            
            g.setColor(getBackground().darker());
            g.drawLine(1, size.height-2, size.width-2, size.height-2);
            g.drawLine(size.width-2, 1, size.width-2, size.height-2);
        }
        else if (style == STYLE_TITLED)
        {
            // The border runs through the middle of the insets. With top 16 and left 12, y=7 and
            // x=5.
            int y = insets.top / 2 - 1;
            int x = insets.left / 2 - 1;
            
            g.setColor(getBackground().brighter());
            g.drawRect(x, y, size.width - x * 2, size.height - y * 2);

            g.setColor(getBackground().darker());
            // A second, darker rectangle one pixel up and left of the lighter one gives the etched
            // double line.
            g.drawRect(x-1, y-1, size.width - x * 2, size.height - y * 2);
            
            if (title != null)
            {
                FontMetrics m = g.getFontMetrics();
                int w = m.stringWidth(title);
                int h = m.getHeight();
                
                g.setColor(getBackground());
                // Filling with the background first removes the border behind the title before the
                // text is drawn.
                g.fillRect(x + 5, 0, w + 4, h);
                
                g.setColor(getForeground());
                g.drawString(title, x + 7, y + h / 2 - 2);
            }
        }
        
        // The border is drawn before the container's own painting.
        super.paint(g);
    }
}

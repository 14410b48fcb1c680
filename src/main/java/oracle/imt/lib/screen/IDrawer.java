package oracle.imt.lib.screen;

import java.awt.Graphics;

/**
* Interface for objects that draw themselves on a screen
*/

public interface IDrawer {


    /* Should transform data and perform drawing operations over g
     */
     
  public void draw(Graphics g);
  
  public int getWidth() ;
  public int getHeight() ;


}

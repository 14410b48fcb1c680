package oracle.imt.lib.screen;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
* This is a screen driver interface
* <br>
* Drivers implementation should have an ability to perform logical transform before
* sending data to uderlying paint device
*/

public interface IScreen {

  /**
   * Priorities are ints rising from 0 in steps of 5 or 10, for example NORMAL_PRIORITY is 20.
   * FORCE_DELAYED_REFRESH has the same value as LOWEST_PRIORITY, so the two cannot be told apart.
   */
  public static final  int LOWEST_PRIORITY = 0;
  public static final  int FORCE_DELAYED_REFRESH = LOWEST_PRIORITY;
  public static final  int FORCE_REFRESH = LOWEST_PRIORITY + 5;
  public static final  int LOW_PRIORITY = LOWEST_PRIORITY + 10;
  public static final  int NORMAL_PRIORITY = LOWEST_PRIORITY + 20;
  public static final  int HIGH_PRIORITY = LOWEST_PRIORITY + 30;
  public static final  int REALTIME_PRIORITY = LOWEST_PRIORITY + 40;
    
  /*
   * Notifies the screen of the last user input position.
   */
  public void lastUserInput(
      IDrawer  coll,    
      int      x1,
      int      y1) ;

  /*
   * Notifies the screen of an area changed by the user.
   */
  public void userChangedArea(
      IDrawer  coll,    
      int      x1,
      int      y1,
      int      dx,
      int      dy) ;      
      

/**
  This method should transform point from logical coordinates to
 * physical coordinates;
 */
  public Point
        transformPoint(Point p) ;

/**
  This method should transform single value for convenience
 * physical coordinates;
 */
  public int
        transformX(int p , int scrollx) ;
  public int
        transformY(int p  , int scrolly) ;
  
  
  public void			init(int width , int height) ;

  public void                 	dimensionsChanged(IDrawer coll);  


  /**
   * The three overloads describe the changed area as a Vector, as an array with an explicit
   * length, or as a single Rectangle. Each returns a Graphics of the kind doneUpdate accepts.
   */
  public Graphics			doUpdate( IDrawer  coll ,
                            Vector	area_v,
                            int		priority) ;  

  public Graphics			doUpdate( IDrawer  coll ,
                            Rectangle[]	area_v,
                            int      length,
                            int		priority);


  public Graphics			doUpdate( IDrawer  coll ,
                            Rectangle 	area_v,
                            int		priority);

  public void			doneUpdate(Graphics g) ;


    public IDrawer 		setDrawer(IDrawer coll) ;
    public IDrawer  		getCurrentDrawer() ;
    
	public Object			getScreenLockObject() ;

/*
 * Utility for creating images using GUI based on future target device
 */
	public Image 			createImage(int width, int height);

/*
 * Utility for getting tracker
 */
	public MediaTracker		createMediaTracker( ) ;

	public FontMetrics 		getTextAttr(Font f);

    public Dimension 	getDimension();

    public 	void 			scroll(int dx , int dy) ;
    public 	Point 			getScrollOffset() ;    
    public 	void 			repaintAll() ;  

}

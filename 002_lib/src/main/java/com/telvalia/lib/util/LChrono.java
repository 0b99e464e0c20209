package com.telvalia.lib.util;

/**
 * Un autre chrono
 *
 */
public class LChrono
{
    /**
     * Derived from nanoTime, so values are only meaningful as differences, not as wall-clock time.
     */
    public static long Micros()
    {
        return System.nanoTime() / 1000;
    }
    
    public static long Millis()
    {
        return System.nanoTime() / 1000000;
    }
    
    public static long Seconds()
    {
        return System.nanoTime() / 1000000000;
    }
    
    // ---------------------------------------------------------------
    private long tickStart, tickValue;
    private boolean running;

    public LChrono()
    {
        start();
    }
    
    public boolean isRunning()
    {
        return running;
    }

    /**
     * Redémarre le chrono.
     */
    public void start()
    {
        tickStart = Micros();
        tickValue = 0;
        running = true;
    }
    
    /**
     * Arrête le chrono.
     * Le chrono peut être relancé par restart().
     */
    public void stop()
    {
        if( !running )
            return;
        
        getMicros();
        running = false;
    }
    
    /**
     * Redémarre le chrono.
     * Si le chrono avait été stoppé, reprend le comtage à la même valeur.
     */
    public void restart()
    {
        if( running )
            return;
        
        // Shifting the start back by the stored value resumes counting where stop() left off.
        tickStart = Micros() - tickValue;
        running = true;
    }


    public long getMicros()
    {
        // While stopped, the value frozen by stop() is returned unchanged.
        if( running )
            tickValue = Micros() - tickStart;
        return tickValue;
    }
    
    public double getMillis()
    {
        return getMicros() / 1000.0;
    }
    
    public double getSeconds()
    {
        return getMicros()/1000000.0;
    }

}

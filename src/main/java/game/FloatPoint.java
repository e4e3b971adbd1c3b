package game;

/**
 * A point on the game surface with an angle in radians (0 straight up, negative to the left); a
 * bullet's hit carries the bogy's remaining bleed.
 */
public class FloatPoint {
    public float x;
    public float y;
    public float angle;
    public int bleed;

    public FloatPoint(float x, float y, float angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }
}

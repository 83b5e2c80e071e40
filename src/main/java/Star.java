/*
 * Star with n points, defined by its centre (point 0) and one tip (point 1). doCalcs walks round
 * the centre in 2n equal steps, alternating the tip radius and an inner radius that sharpness
 * (0 to 100) pulls in: 0 keeps it at the tip radius, 100 takes it to the centre. The side count
 * and sharpness come from Settings in beginInit and changeExtras, or from the file in readExtras.
 */
import java.awt.Polygon;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Star extends FilledElement implements NSidedShape
{
    private int n;
    private int sharpness;

    Star()
    {
        x = new float[2];
        y = new float[2];
    }

    public int getN()
    {
        return n;
    }

    int getSharpness()
    {
        return sharpness;
    }

    public void export(Exporter exporter) throws IOException
    {
        exporter.export(this);
    }

    /**
     * The centre is not an anchor; only the tip is.
     */
    boolean isAnchor(int anchor)
    {
        return anchor != 0;
    }

    void beginInit()
    {
        super.beginInit();
        n = Settings.set.nSides;
        sharpness = Settings.set.sharpness;
    }

    void changeExtras()
    {
        n = Settings.set.nSides;
        sharpness = Settings.set.sharpness;
    }

    void writeExtras(DataOutputStream d) throws IOException
    {
        d.writeByte(n);
        d.writeByte(sharpness);
    }

    void readExtras(DataInputStream d) throws BadFormat, IOException
    {
        n = d.read();
        sharpness = d.read();
    }

    public void doCalcs()
    {
        double dx = x[1] - x[0], dy = y[1] - y[0];
        double outer = Math.sqrt(dx * dx + dy * dy);
        double inner = outer * (100 - sharpness) / 100;
        double start = Math.atan2(dy, dx);
        Polygon p = new Polygon();
        for (int i = 0; i < 2 * n; i++)
        {
            double r = i % 2 == 0 ? outer : inner;
            double a = start + Math.PI * i / n;
            p.addPoint((int) Math.round(x[0] + r * Math.cos(a)),
                    (int) Math.round(y[0] + r * Math.sin(a)));
        }
        shape = p;
    }
}

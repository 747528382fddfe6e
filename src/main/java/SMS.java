/**
 * Default-package subclass that makes the GloftUNOG SMS class's static members reachable without a
 * package name.
 */
public class SMS extends com.solsatra.android.LATAM.GloftUNOG.SMS
{
}

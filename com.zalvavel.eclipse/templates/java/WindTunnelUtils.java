import java.net.MalformedURLException;
import java.net.URL;

public class WindTunnelUtils {
	/** The cloud's remote WebDriver address; a host without a scheme gets https. */
	public static URL hubUrl(String host) throws MalformedURLException {
		String base = host.contains("://") ? host : "https://" + host;
		return new URL(base + "/nexperience/wd/hub");
	}
}

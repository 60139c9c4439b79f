/*
 * A sample browser test that opens a Chrome session on the cloud with the IDE's settings, loads a
 * page and prints its title.
 */
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class RemoteWebDriverTest {
	public static void main(String[] args) {
		RemoteWebDriver driver = null;
		boolean failed = false;
		try {
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("browserName", "chrome");
			driver = PerfectoLabUtils.createDriver(capabilities);
			driver.get("https://www.example.com");
			System.out.println("Page title: " + driver.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			if (driver != null)
				driver.quit();
		}
		// The driver was already quit in finally. The exit status is 1 when any exception occurred
		// and 0 otherwise.
		System.exit(failed ? 1 : 0);
	}
}

/*
 * A sample Appium test that opens an Android session on the cloud with the IDE's settings and
 * prints the length of the page source.
 */
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class AppiumTest {
	public static void main(String[] args) {
		RemoteWebDriver driver = null;
		boolean failed = false;
		try {
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("platformName", "Android");
			driver = PerfectoLabUtils.createDriver(capabilities);
			String source = driver.getPageSource();
			System.out.println("Page source length: " + source.length());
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

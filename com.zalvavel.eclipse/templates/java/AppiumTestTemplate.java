import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class AppiumTest {
	public static void main(String[] args) {
		RemoteWebDriver driver = null;
		boolean failed = false;
		try {
			String executionId = PerfectoLabUtils.request("getExecutionId");
			PerfectoLabUtils.setExecutionId(executionId);
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("platformName", "Android");
			capabilities.setCapability("mobilecloud:user", PerfectoLabUtils.request("getUser"));
			capabilities.setCapability("mobilecloud:password", PerfectoLabUtils.request("getPassword"));
			capabilities.setCapability("mobilecloud:executionId", executionId);
			driver = new RemoteWebDriver(WindTunnelUtils.hubUrl(PerfectoLabUtils.request("getHost")), capabilities);
			String source = driver.getPageSource();
			System.out.println("Page source length: " + source.length());
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			if (driver != null)
				driver.quit();
		}
		System.exit(failed ? 1 : 0);
	}
}

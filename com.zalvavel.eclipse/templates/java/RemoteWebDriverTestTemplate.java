import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class RemoteWebDriverTest {
	public static void main(String[] args) {
		RemoteWebDriver driver = null;
		boolean failed = false;
		try {
			String executionId = PerfectoLabUtils.request("getExecutionId");
			PerfectoLabUtils.setExecutionId(executionId);
			DesiredCapabilities capabilities = new DesiredCapabilities();
			capabilities.setCapability("browserName", "chrome");
			capabilities.setCapability("mobilecloud:user", PerfectoLabUtils.request("getUser"));
			capabilities.setCapability("mobilecloud:password", PerfectoLabUtils.request("getPassword"));
			capabilities.setCapability("mobilecloud:executionId", executionId);
			driver = new RemoteWebDriver(WindTunnelUtils.hubUrl(PerfectoLabUtils.request("getHost")), capabilities);
			driver.get("https://www.example.com");
			System.out.println("Page title: " + driver.getTitle());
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

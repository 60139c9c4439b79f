import sys
import traceback

import PerfectoLabUtils
import WindTunnelUtils

driver = None
try:
    from selenium import webdriver

    host, user, password, execution_id = PerfectoLabUtils.lab_settings()
    options = webdriver.ChromeOptions()
    options.set_capability("mobilecloud:user", user)
    options.set_capability("mobilecloud:password", password)
    options.set_capability("mobilecloud:executionId", execution_id)
    driver = webdriver.Remote(command_executor=WindTunnelUtils.hub_url(host), options=options)
    driver.get("https://www.example.com")
    print("Page title: " + driver.title)
except Exception:
    traceback.print_exc()
    sys.exit(1)
finally:
    if driver is not None:
        driver.quit()

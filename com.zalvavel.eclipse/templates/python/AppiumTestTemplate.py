import sys
import traceback

import PerfectoLabUtils
import WindTunnelUtils

driver = None
try:
    from selenium import webdriver

    host, user, password, execution_id = PerfectoLabUtils.lab_settings()
    from selenium.webdriver.common.options import ArgOptions
    options = ArgOptions()
    options.set_capability("platformName", "Android")
    options.set_capability("mobilecloud:user", user)
    options.set_capability("mobilecloud:password", password)
    options.set_capability("mobilecloud:executionId", execution_id)
    driver = webdriver.Remote(command_executor=WindTunnelUtils.hub_url(host), options=options)
    source = driver.page_source
    print("Page source length: " + str(len(source)))
except Exception:
    traceback.print_exc()
    sys.exit(1)
finally:
    if driver is not None:
        driver.quit()

def hub_url(host):
    """The cloud's remote WebDriver address; a host without a scheme gets https."""
    base = host if "://" in host else "https://" + host
    return base + "/nexperience/wd/hub"

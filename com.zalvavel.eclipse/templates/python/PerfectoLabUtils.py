import EclipseConnector


def lab_settings():
    """Host, user, password and execution id from the IDE; the id is sent back for this run."""
    execution_id = EclipseConnector.request("getExecutionId")
    EclipseConnector.set_execution_id(execution_id)
    return (EclipseConnector.request("getHost"), EclipseConnector.request("getUser"),
            EclipseConnector.request("getPassword"), execution_id)

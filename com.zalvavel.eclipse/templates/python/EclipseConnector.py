"""Client of the IDE plug-in's local socket server: one request line, one answer line."""
import socket

HOST = "127.0.0.1"
PORT = 3287


def request(name):
    """Sends getHost, getUser, getPassword or getExecutionId and returns the answer."""
    with socket.create_connection((HOST, PORT)) as connection:
        connection.sendall((name + "\n").encode())
        return connection.makefile().readline().rstrip("\r\n")


def set_execution_id(execution_id):
    """Ties the execution id to this run, so the IDE aborts its playing when the run fails."""
    with socket.create_connection((HOST, PORT)) as connection:
        connection.sendall(("setExecutionId " + execution_id + "\n").encode())


if __name__ == "__main__":
    print("host: " + request("getHost"))
    print("user: " + request("getUser"))

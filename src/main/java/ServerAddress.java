/**
 * Host and port read back through getters; the constructor also takes an id but keeps only host
 * and port.
 */
final class ServerAddress {
    private String host;
    private int port;

    public ServerAddress(int id, String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }
}

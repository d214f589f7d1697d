/*
 * Turns a byte array back into a Record. The protocol is built once over an in-memory buffer and
 * reads from it, and both are cleared after every call, even when reading fails.
 */
package app.telemetry;

/**
 * Helps to deserialize bytes to records with protocol and transport.
 */
public class Deserializer {
  private final MemoryBuffer buffer;
  private final Protocol protocol;

  public Deserializer() {
    this(new DefaultProtocol.Factory());
  }

  public Deserializer(ProtocolFactory factory) {
    this.buffer = new MemoryBuffer();
    this.protocol = factory.getProtocol(buffer);
  }

  public void deserialize(Record record, byte[] data) throws ProtocolException {
    try {
      buffer.reset(data);
      record.read(protocol);
    } finally {
      // Clearing in the finally block stops leftover bytes or protocol state from one call
      // reaching the next, so one instance can be reused.
      buffer.clear();
      protocol.reset();
    }
  }
}

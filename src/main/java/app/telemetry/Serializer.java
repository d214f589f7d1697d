/*
 * Writes a Record into bytes. The protocol is bound once to a stream transport over an in-memory
 * buffer, and each call empties that buffer first, so output from earlier calls never carries
 * over.
 */
package app.telemetry;

import java.io.ByteArrayOutputStream;

/**
 * Helps to serialize records to bytes with protocol and transport.
 */
public class Serializer {
  private final ByteArrayOutputStream outputBuffer;
  private final StreamTransport transport;
  private Protocol protocol;

  public Serializer(ProtocolFactory factory) {
    this.outputBuffer = new ByteArrayOutputStream();
    this.transport = new StreamTransport(outputBuffer);
    protocol = factory.getProtocol(transport);
  }

  public Serializer() {
    this(new DefaultProtocol.Factory());
  }

  public byte[] serialize(Record record) throws ProtocolException {
    outputBuffer.reset();
    record.write(protocol);
    // toByteArray returns a fresh copy, so arrays handed out earlier stay the same when the buffer
    // is reused.
    return outputBuffer.toByteArray();
  }
}

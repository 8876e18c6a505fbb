/*
 * Decodes incoming message parts with a decoder object chosen from the header of each new message,
 * and tracks progress in a small state machine. State 0 waits for a new message, state 1 means a
 * message is still open and parts of type 15 are appended to it, and state 99 means the last
 * message failed. decode drives the state and creates the decoder, isComplete then lets that
 * decoder continue, and getDecoder hands it out. reset and clearState release the decoder and
 * return to state 0.
 */
package unnamed;

/**
 * MessageParser is used for parsing TMT Messages.
 */
public class MessageParser
{

  private int                state;
  /**
   * Id of the first part of the current message; lastRequestId follows each appended part, and
   * both are -1 after clearState.
   */
  private int                requestId;
  private ProgressiveDataSink decoder;
  private int                requestType;
  private int                lastRequestId;

  public MessageParser()
  {
    clearState();
  }

  public void reset()
  {
    this.clearState();
  }

  /**
   * A pending decoder is released before it is dropped.
   */
  public void clearState()
  {
    this.state = 0;
    this.requestId = -1;
    this.lastRequestId = -1;
    if (this.decoder != null)
    {
      this.decoder.release();
      this.decoder = null;
    }
  }

  /*
   * A new message starts with a header holding the protocol version and the message type. Answers to
   * requests of type 15 continue a message that is still being decoded.
   */
  public short decode(int idIn, int typeIn, byte[] body, int length, int partLength, int totalLength)
      throws DecodeException
  {
    // Stays -1 when a part is dropped in state 99.
    short type = -1;
    switch (this.state)
    {
      case 0:
        // A part of type 15 keeps a pending decoder; any other part starts over and releases it.
        if (this.decoder != null && typeIn != 15)
        {
          this.decoder.release();
          this.decoder = null;
        }
        this.requestId = idIn;
        this.lastRequestId = idIn;
        this.requestType = typeIn;
        this.state = 1;
        ByteReader byteReader = new ByteReader(body, length);
        ByteQueue byteQueue = new ByteQueue(byteReader);
        BitReader bitReader = new BitReader(byteQueue, "TMT Message");
        try
        {
          // Header: 7 bits of protocol version, one skipped bit, then 8 bits of message type.
          short protocolVersion = (short) bitReader.readBits(7);
          bitReader.skipBits(1);
          type = (short) bitReader.readBits(8);
          // Version 2 accepts only type 3, which is processed at once and leaves the parser ready
          // for the next message.
          if (protocolVersion == 2)
          {
            if (type == 3)
            {
              this.decoder = new StatusPacket(bitReader);
              this.decoder.process();
              this.state = 0;
              break;
            }
            else
            {
              this.state = 99;
              this.decoder = null;
              throw new DecodeException(-2147483646);
            }
          }
          if (protocolVersion == 5)
          {
            switch (type)
            {
              case 19:
                this.decoder = new FlaggedRecord(bitReader);
                this.state = 0;
                break;
              case 36:
                // The second argument is the percentage already received; for example partLength
                // 300 of totalLength 1200 gives 25. totalLength must not be 0 here, or the
                // division throws ArithmeticException.
                this.decoder = new Corridor(bitReader, partLength * 100 / totalLength);
                this.state = 1;
                break;
              default:
                this.state = 99;
                throw new DecodeException(-2147483646);
            }
            // Processing starts now only when the whole message is in or the decoder can work on a
            // part; a result of 0 closes the message, otherwise the state set above stays and
            // later parts are appended.
            if ((partLength == totalLength || this.decoder.isInterruptible()) && this.decoder.process() == 0)
            {
              this.state = 0;
            }
            break;
          }
          this.state = 99;
          throw new DecodeException(-2147483647);
        }
        catch (ParseException e)
        {
          // Any parse failure leaves the parser in state 99 without a decoder; errors other than
          // DecodeException are wrapped with code -2147483644.
          this.state = 99;
          this.decoder = null;
          if (e instanceof DecodeException)
          {
            throw (DecodeException) e;
          }
          throw new DecodeException(-2147483644);
        }
      case 1:
        // A type 15 part is appended to the open decoder and reported as type 36.
        if (typeIn == 15)
        {
          this.lastRequestId = idIn;
          this.requestType = typeIn;
          this.decoder.writeChunk(body, length, partLength, 999);
          type = 36;
        }
        else
        {
          // Any other part abandons the open message and is decoded as a new one from state 0.
          clearState();
          type = this.decode(idIn, typeIn, body, length, partLength, totalLength);
        }
        break;
      case 99:
        // Parts of the failed message (same requestId) are dropped, except a part of length 1,
        // which restarts decoding.
        if ((this.requestId == idIn) && (partLength != 1))
        {
          break;
        }
        clearState();
        type = this.decode(idIn, typeIn, body, length, partLength, totalLength);
        break;
    }
    return type;
  }

  /*
   * Lets the current decoder continue and reports whether it has finished. Only fatal decode errors are passed on.
   */
  public boolean isComplete() throws DecodeException
  {
    if (this.decoder != null)
    {
      try
      {
        this.decoder.continueDecoding();
        return this.decoder.consumeReady();
      }
      catch (ParseException e)
      {
        // Parse errors that are not flagged DecodeExceptions count as not complete yet, so a later
        // call can try again.
        if (e instanceof DecodeException)
        {
          if (((DecodeException) e).isFlagged())
          {
            throw (DecodeException) e;
          }
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Returns the live decoder, which a later clearState releases.
   */
  public ProgressiveDataSink getDecoder()
  {
    return this.decoder;
  }

  public int getRequestType()
  {
    return this.requestType;
  }

  public int getRequestId()
  {
    return this.requestId;
  }

  public int getLastRequestId()
  {
    return this.lastRequestId;
  }
}

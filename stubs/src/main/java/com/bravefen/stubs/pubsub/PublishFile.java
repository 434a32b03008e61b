package com.bravefen.stubs.pubsub;

import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.PubsubMessage;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the cloud services that publish messages to the client's topics: publishes a file's content (a JSON
 * message) to a topic of the Pub/Sub stand-in. Arguments: host:port topic file.
 */
public final class PublishFile {

    private PublishFile() {
    }

    public static void main(String[] args) throws IOException {
        ManagedChannel channel = ManagedChannelBuilder.forTarget(args[0]).usePlaintext().build();
        try {
            PublishRequest request = PublishRequest.newBuilder().setTopic("projects/ims/topics/" + args[1])
                    .addMessages(PubsubMessage.newBuilder().setData(ByteString.copyFrom(Files.readAllBytes(Path.of(args[2])))))
                    .build();
            System.out.println("Published message " + PublisherGrpc.newBlockingStub(channel).publish(request).getMessageIds(0)
                    + " to " + args[1]);
        } finally {
            channel.shutdownNow();
        }
    }
}

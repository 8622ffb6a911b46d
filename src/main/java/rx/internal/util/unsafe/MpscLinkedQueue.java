package rx.internal.util.unsafe;

import rx.internal.util.a.Node;

/**
 * Any number of threads may offer, but only one thread may poll or peek. A null return means
 * empty, which is why nulls are rejected.
 */
public final class MpscLinkedQueue<E> extends BaseLinkedQueue<E> {
    public MpscLinkedQueue() {
        // A valueless stub node is both consumer and producer. The queue is empty while the stub
        // has no next node and both ends point to it.
        this.consumerNode = new Node();
        xchgProducerNode(this.consumerNode);
    }

    public final boolean offer(E nextValue) {
        if (nextValue == null) {
            throw new NullPointerException("null elements not allowed");
        }
        Node node = new Node(nextValue);
        // The tail is swapped first and the old tail linked afterwards. In that gap lvProducerNode
        // is already ahead of the links, which is what poll and peek wait out.
        xchgProducerNode(node).lazySet(node);
        return true;
    }

    public final E poll() {
        E e = null;
        Node<E> lpConsumerNode = lpConsumerNode();
        Node<E> node = (Node<E>) lpConsumerNode.get();
        if (node != null) {
            e = node.getValue();
            spConsumerNode(node);
        } else if (lpConsumerNode != lvProducerNode()) {
            // a producer has swapped in a new node but not linked it yet; spin until it is visible
            do {
                node = (Node<E>) lpConsumerNode.get();
            } while (node == null);
            e = node.getValue();
            this.consumerNode = node;
        }
        return e;
    }

    public final E peek() {
        E e = null;
        Node<E> node = this.consumerNode;
        Node<E> nextNode = (Node<E>) node.get();
        if (nextNode != null) {
            e = nextNode.value;
        } else if (node != lvProducerNode()) {
            // a producer has swapped in a new node but not linked it yet; spin until it is visible
            do {
                nextNode = (Node<E>) node.get();
            } while (nextNode == null);
            e = nextNode.value;
        }
        return e;
    }

    /**
     * Behaves as an atomic exchange. It retries whenever another producer changed producerNode
     * between the read and the compare-and-swap.
     */
    protected final Node<E> xchgProducerNode(Node<E> node) {
        Node<E> oldNode;
        do {
            oldNode = this.producerNode;
        } while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, P_NODE_OFFSET, oldNode, node));
        return oldNode;
    }
}

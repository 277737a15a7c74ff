/*
 * Spring Boot app exposing create and edit endpoints for Customer, validating each body with
 * @Valid and turning BindingResult field errors into an ErrorMessage with a shared title. Create
 * then assigns a KH-prefixed code from AutoCodeGenerator, probing the chosen store for collisions.
 * Both endpoints persist through save, which picks MongoTemplate or the EntityManager according to
 * dbType.
 */
package com.lorvevio.example;

import com.lorvevio.util.AutoCodeGenerator;
import com.lorvevio.util.ErrorMessage;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import jakarta.persistence.EntityManager;
import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

// Example API using the three helpers, with H2 (app.db.type=sql, default) or MongoDB (app.db.type=mongo).
@SpringBootApplication
@RestController
public class ExampleApplication {
    /**
     * Shared with CustomerApiTest, which asserts it as the title of error bodies.
     */
    static final String TITLE = "Invalid customer";

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Defaults to sql when the property is unset; isMongo compares it ignoring case.
     */
    @Value("${app.db.type:sql}")
    private String dbType;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    // Stands in for a MongoDB server: mongo-java-server in memory, on the port Spring's Mongo client uses.
    @Bean(destroyMethod = "shutdown")
    @ConditionalOnProperty(name = "app.db.type", havingValue = "mongo")
    MongoServer mongoServer(@Value("${spring.data.mongodb.port:27017}") int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Listens on loopback at the port the Mongo client reads, 27017 unless
        // spring.data.mongodb.port says otherwise.
        server.bind("127.0.0.1", port);
        return server;
    }

    @PostMapping("/customers")
    @Transactional
    public ResponseEntity<Object> create(@Valid @RequestBody Customer customer, BindingResult result) {
        // Validation errors, including duplicates reported by UniqueList, return a 400 before any
        // code is generated.
        if (result.hasErrors()) {
            return ResponseEntity.badRequest().body(new ErrorMessage(TITLE, result.getFieldErrors()));
        }
        // The predicate must return true when a code is taken, so the SQL branch negates isEmpty:
        // if KH0042 is already stored, the query returns a row, the predicate yields true, and
        // another candidate is tried.
        customer.code = AutoCodeGenerator.generateCode("KH", 4, code -> isMongo()
                ? mongoTemplate.exists(Query.query(Criteria.where("code").is(code)), Customer.class)
                : !entityManager.createQuery("SELECT 1 FROM Customer WHERE code = :code")
                        .setParameter("code", code).getResultList().isEmpty());
        return ResponseEntity.ok(save(customer));
    }

    @PutMapping("/customers")
    @Transactional
    public ResponseEntity<Object> edit(@Valid @RequestBody Customer customer, BindingResult result) {
        // The id check runs first, so a body without an id gets only the id error even if other
        // fields are also invalid.
        if (customer.id == null) {
            ErrorMessage error = new ErrorMessage(TITLE);
            error.addErrorMessage("id", "Id is required");
            return ResponseEntity.badRequest().body(error);
        }
        if (result.hasErrors()) {
            return ResponseEntity.badRequest().body(new ErrorMessage(TITLE, result.getFieldErrors()));
        }
        return ResponseEntity.ok(save(customer));
    }

    private Customer save(Customer customer) {
        // merge inserts or updates by id and returns the managed copy, which becomes the response
        // body; MongoTemplate.save likewise upserts by id.
        return isMongo() ? mongoTemplate.save(customer) : entityManager.merge(customer);
    }

    private boolean isMongo() {
        return "mongo".equalsIgnoreCase(dbType);
    }
}

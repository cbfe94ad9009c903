-- JSql demo: every command once, on an in-memory H2 database
config driver org.h2.Driver;
config property user sa;
config url jdbc:h2:mem:demo;
config errors 1;   -- let one mistake through
info;
create table book (isbn varchar(13), title varchar(40), pages integer);
insert into book values ('9780140447934', 'War and Peace', 1225);
insert into book values ('9780141439518', 'Pride and Prejudice', 432);
select * from book;
create table shelf (title varchar(40), pages integer);
prepare ins from insert into book values (?, ?, ?);
execute ins using '9780486284736', 'Anna Karenina', 864;
prepare src from select title, pages from book;
prepare dst from insert into shelf values (?, ?);
copy src to dst;
config max 2;
select title, pages
  from shelf;
config max -1;
config detail a20,n6;
select title, pages from shelf;
list catalogs;
list schemas;
list tables PUBLIC;
list types;
describe book;
describe book as ddl;
describe2 shelf;
describe3 shelf;
help;
execute nosuch;
exit;
select 'not run' from book;
